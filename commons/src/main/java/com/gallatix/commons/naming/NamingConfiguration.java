package com.gallatix.commons.naming;

import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.Hashtable;

import javax.management.StandardMBean;
import javax.naming.Context;

import org.omg.CORBA.ORB;

/**
 * Settings of the naming service, reached through JNDI over COS Naming:
 * <ul>
 * <li>naming.provider.url: the naming service, such as corbaloc:iiop:1.2@localhost:2809/NameService;
 * required when use.naming is true;</li>
 * <li>naming.context.factory: the JNDI initial context factory, by default the COS Naming one.</li>
 * </ul>
 */
public class NamingConfiguration extends StandardMBean implements IMbNamingConfiguration {

	/**
	 * The JNDI provider for COS Naming.
	 */
	public static final String COS_NAMING_FACTORY = "org.glassfish.jndi.cosnaming.CNCtxFactory";

	/**
	 * JNDI environment key of the ORB the provider uses.
	 */
	public static final String CORBA_ORB = "java.naming.corba.orb";

	private final String providerUrl;

	private final String contextFactory;

	/**
	 * Construct the {@link NamingConfiguration}; errors are added to the parser's errors.
	 * 
	 * @param parser
	 *            the parser
	 * @param checker
	 *            the password checker
	 */
	public NamingConfiguration(final PropertiesParser parser, final PasswordChecker checker) {
		// false: the interface is exposed as a standard MBean, not an MXBean.
		super(IMbNamingConfiguration.class, false);
		// With use.naming true, a missing or empty URL is an error and the URL may be null.
		// Otherwise it defaults to empty.
		if (parser.parseBoolean("use.naming", false)) {
			providerUrl = parser.parseString("naming.provider.url");
		} else {
			providerUrl = parser.parseString("naming.provider.url", "");
		}
		contextFactory = parser.parseString("naming.context.factory", COS_NAMING_FACTORY);
	}

	/**
	 * @param orb
	 *            the ORB the JNDI provider talks through
	 * @return the JNDI environment of the naming service
	 */
	public Hashtable<Object, Object> getNamingEnvironment(final ORB orb) {
		// A new table is built on each call, so callers may change it.
		Hashtable<Object, Object> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
		// Both null and empty leave PROVIDER_URL out of the environment.
		if (providerUrl != null && !providerUrl.isEmpty()) {
			env.put(Context.PROVIDER_URL, providerUrl);
		}
		// The ORB is optional; without one the entry is left out.
		if (orb != null) {
			env.put(CORBA_ORB, orb);
		}
		return env;
	}

	@Override
	public String getProviderUrl() {
		return providerUrl;
	}

	@Override
	public String getContextFactory() {
		return contextFactory;
	}
}
