package com.addc.commons.iiop.interceptor;

import com.gallatix.commons.Constants;
import com.gallatix.commons.security.gssup.GssUpProviderImpl;
import com.gallatix.sas.security.AuthenticatorOperations;
import com.gallatix.sas.security.GssUpProviderOperations;

import org.jacorb.config.Configurable;
import org.jacorb.config.Configuration;
import org.jacorb.config.ConfigurationException;
import org.jacorb.security.sas.GssUpContext;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CSIIOP.CompoundSecMechList;
import org.omg.GSSUP.InitialContextToken;
import org.omg.IOP.Codec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GSSUP context of JacORB's SAS interceptors, named by the ORB property
 * jacorb.security.sas.contextClass. As a target it accepts a caller only when the ORB's
 * "AuthenticationImpl" authenticates the caller's token; as a client it presents the credentials
 * the ORB's "GssUpProviderImpl" gives for the target. JacORB shares one instance between all
 * threads, so the token of the request being served is kept per thread. It is Configurable so that
 * the instance JacORB's IOR interceptor makes also learns the target name.
 */
public class GssUpSasContext extends GssUpContext implements Configurable {

	private static final Logger LOGGER = LoggerFactory.getLogger(GssUpSasContext.class);

	/**
	 * The thread-local is static because JacORB shares one instance across threads. It holds only
	 * the token validated for the current thread's request.
	 */
	private static final ThreadLocal<InitialContextToken> VALIDATED = new ThreadLocal<>();

	/**
	 * The target name stays empty until configure runs, and is also empty when jacorb.implname is
	 * unset.
	 */
	private String targetName = "";

	@Override
	public void configure(final Configuration configuration) throws ConfigurationException {
		super.configure(configuration);
		targetName = configuration.getAttribute("jacorb.implname", "");
	}

	/**
	 * @return the target name a SAS server publishes in its references: its implementation name
	 */
	@Override
	public String getClientPrincipal() {
		return targetName;
	}

	@Override
	public byte[] createClientContext(final ORB orb, final Codec codec, final CompoundSecMechList csmList) {
		String target = "";
		// Only the first mechanism's target name is used. With no list or an empty list, the
		// provider is asked with "".
		if (csmList != null && csmList.mechanism_list.length > 0) {
			target = new String(csmList.mechanism_list[0].as_context_mech.target_name, Constants.UTF8);
		}
		InitialContextToken token = null;
		try {
			token = ((GssUpProviderOperations) orb.resolve_initial_references("GssUpProviderImpl")).getCredentials(target);
		} catch (InvalidName e) {
			// The token then stays null, and the empty token below is sent.
			LOGGER.warn("No GssUpProviderImpl registered with the ORB, calls carry no credentials");
		}
		if (token == null) {
			// With no credentials, an empty username, an empty password and an empty target name
			// are encoded.
			return encode(orb, codec, "", "", new byte[0]);
		}
		return encode(orb, codec, new String(token.username, Constants.UTF8), new String(token.password, Constants.UTF8),
				token.target_name);
	}

	@Override
	public boolean validateContext(final ORB orb, final Codec codec, final byte[] contextToken) {
		// Both per-thread values are cleared first. A reused thread then never keeps an earlier
		// caller's token when this request fails.
		VALIDATED.remove();
		GssUpProviderImpl.setCallerCredentials(null);
		InitialContextToken token = decode(orb, codec, contextToken);
		if (token == null) {
			return false;
		}
		try {
			// The registered reference must implement AuthenticatorOperations, or the cast throws
			// ClassCastException.
			if (!((AuthenticatorOperations) orb.resolve_initial_references("AuthenticationImpl")).authenticate(token)) {
				return false;
			}
		} catch (InvalidName e) {
			LOGGER.error("No AuthenticationImpl registered with the ORB, caller refused");
			return false;
		}
		// The token is stored only after authentication succeeds.
		VALIDATED.set(token);
		GssUpProviderImpl.setCallerCredentials(token);
		return true;
	}

	@Override
	public String getValidatedPrincipal() {
		InitialContextToken token = VALIDATED.get();
		// This is null when no token was validated on this thread.
		return token == null ? null : new String(token.username, Constants.UTF8);
	}
}
