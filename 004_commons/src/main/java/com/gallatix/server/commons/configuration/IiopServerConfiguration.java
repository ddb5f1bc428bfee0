/*
 * Abstract base configuration for CORBA IIOP/SSLIOP servers, also exposed as a management bean.
 * checkSpecificProps reads listen port, bind address, SSL, naming, balancing, monitoring and SAS
 * settings through the inherited parser. Bad or absent values are recorded as parser errors rather
 * than thrown. It then builds the ORB properties with loadOrbProperties and last calls the
 * subclass hook checkExtendingProps. loadOrbProperties relies on every field set earlier in that
 * method, so it must stay near the end. The getters only return what these steps stored, so until
 * checkSpecificProps has run most of them give Java defaults.
 */
package com.gallatix.server.commons.configuration;

import com.gallatix.balancing.client.NeferURL;
import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.commons.naming.NamingConfiguration;
import com.gallatix.commons.passwd.Password;
import com.gallatix.commons.passwd.PasswordEncryptor;
import com.gallatix.commons.properties.BoundsFactory;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.commons.ssl.configuration.SSLConfig;
import com.gallatix.server.commons.SASMode;
import com.gallatix.server.commons.monitored.MonitorConstants;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

import org.apache.commons.lang.StringUtils;
import org.omg.CORBA.ORB;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IiopServerConfiguration extends ServerConfiguration implements IMbIiopServerConfiguration {
	/**
	 * Initial-reference key for the naming service; loadOrbProperties always drops any value the
	 * loaded file gives it and sets it only from the naming configuration.
	 */
	private static final String NS_INI_REF = "ORBInitRef.NameService";
	private static final Logger LOGGER = LoggerFactory.getLogger(IiopServerConfiguration.class);
	/**
	 * Decrypts ORB property values that start with enc:; such values skip tag substitution and the
	 * SSL rewrite.
	 */
	private final PasswordEncryptor cipher = new PasswordEncryptor();
	private String orbPropsFileName;
	/**
	 * Protected, like useNamingService and balanced, so subclasses can read the flag directly; all
	 * three are set in checkSpecificProps.
	 */
	protected boolean monitored;
	private String serverUid;
	private Password serverPass;
	/**
	 * Null until loadOrbProperties succeeds; stays null when configuration errors exist or no ORB
	 * properties file is named.
	 */
	private Properties orbProperties;
	private int listenPort;
	private String bindAddress;
	private SSLConfig sslConfig;
	private NamingConfiguration namingConfig;
	private SASMode sasMode;
	private String monitorIniRef;
	private boolean propagateUID;
	private int monitorPeriod;
	private int alertOnFailCount;
	protected boolean useNamingService;
	private String namingContextName;
	protected boolean balanced;
	private int balancerLeaseTime;
	private String balancerUrl;
	/**
	 * Read only when balancing is enabled, otherwise left false.
	 */
	private boolean randomSelection;
	private String serverAuthenticationsFileName;
	private String securityContextName;
	/**
	 * Parsed form of balancerUrl; null when balancing is off, the URL is blank or it failed to
	 * parse.
	 */
	private NeferURL neferUrl;


	/**
	 * Constructor to be used by the implementing
	 * classes if they have their own Management Bean implementation
	 * 
	 * @param mbeanIntf the interface of
	 * the management bean;
	 */
	protected IiopServerConfiguration(Class<?> mbeanIntf) throws ConfigurationException, IOException {
		// For subclasses that supply their own management interface, which is handed to
		// ServerConfiguration.
		super(mbeanIntf);
	}

	protected IiopServerConfiguration(Properties properties, Class<?> mbeanIntf) throws ConfigurationException {
		super(properties, mbeanIntf);
	}

	/**
	 * The class is abstract, so these public constructors run only through subclasses; they use
	 * the base IIOP management interface.
	 */
	public IiopServerConfiguration() throws ConfigurationException, IOException {
		this(IMbIiopServerConfiguration.class);
	}
	public IiopServerConfiguration(Properties properties) throws ConfigurationException {
		this(properties, IMbIiopServerConfiguration.class);
	}

	protected String getDescription(MBeanInfo info) {
		return "CORBA IIOP/SSLIOP service configuration";
	}

	@Override
	protected String getDescription(MBeanAttributeInfo info) {
		// Names are MBean attribute names taken from the interface getters, so isMonitored gives
		// Monitored.
		if ("Monitored".equals(info.getName())) {
			return "Are the service servants are monitored";
		}
		if ("ServerUid".equals(info.getName())) {
			return "The UID used to forward calls to other servers";
		}
		if ("ListenPort".equals(info.getName())) {
			return "The port IIOP/SSLIOP listens on";
		}
		if ("BindAddress".equals(info.getName())) {
			return "The bind address for IIOP/SSLIOP";
		}
		if ("SASMode".equals(info.getName())) {
			return "The SAS mode (None, Client, Server or Both)";
		}
		if ("MonitorIniRef".equals(info.getName())) {
			return "The Initial reference to connect to the Amentet Monitoring Service";
		}
		if ("MonitorPeriod".equals(info.getName())) {
			return "The monitoring period";
		}
		if ("MonitorAlertOnFailCount".equals(info.getName())) {
			return "The number of monitoring failures before raising an alert";
		}
		if ("PropagateUID".equals(info.getName())) {
			return "Is the callers UID used when forwarding calls to other IIOP/SSLIOP servers";
		}
		if ("UseNamingService".equals(info.getName())) {
			return "Do the servants register with a COS Naming Service";
		}
		if ("NamingContextName".equals(info.getName())) {
			return "The name of the NamingContext";
		}
		if ("Balanced".equals(info.getName())) {
			return "Do the servants use the Nefer Balancing Service";
		}
		if ("BalancerUrl".equals(info.getName())) {
			return "The URL to connect to the Nefer Balancing Service";
		}
		if ("BalancerLeaseTimeSecs".equals(info.getName())) {
			return "The lease time for the Nefer Balancing Service in seconds";
		}
		if ("ServerAuthenticationsFileName".equals(info.getName())) {
			return "Thename of the file with user/pass cobinations for different remote targets";
		}
		if ("SecurityContextName".equals(info.getName())) {
			return "The name of the security context used by SAS";
		}

		// Any other attribute name gets the superclass description.
		return super.getDescription(info);
	}

	@Override
	public boolean isMonitored() {
		return monitored;
	}
	@Override
	public String getServerUid() {
		return serverUid;
	}
	public Password getServerPass() {
		return serverPass;
	}
	public Properties getOrbProperties() {
		return orbProperties;
	}

	/**
	 * Delegates to the naming configuration for the given ORB; namingConfig is built in
	 * checkSpecificProps even when naming is disabled.
	 */
	public Hashtable<Object, Object> getNamingEnvironment(ORB orb) {
		return namingConfig.getNamingEnvironment(orb);
	}

	@Override
	public int getListenPort() {
		return listenPort;
	}
	@Override
	public String getBindAddress() {
		return bindAddress;
	}
	public SSLConfig getSslConfig() {
		return sslConfig;
	}
	public NamingConfiguration getNamingConfig() {
		return namingConfig;
	}
	@Override
	public String getSASMode() {
		return sasMode.name();
	}
	public SASMode getSasMode() {
		return sasMode;
	}
	@Override
	public String getMonitorIniRef() {
		return monitorIniRef;
	}
	@Override
	public boolean isPropagateUID() {
		return propagateUID;
	}
	@Override
	public int getMonitorPeriod() {
		return monitorPeriod;
	}
	@Override
	public int getMonitorAlertOnFailCount() {
		return alertOnFailCount;
	}
	@Override
	public boolean isUseNamingService() {
		return useNamingService;
	}
	@Override
	public String getNamingContextName() {
		return namingContextName;
	}
	@Override
	public boolean isBalanced() {
		return balanced;
	}
	@Override
	public String getNeferServiceUrl() {
		return balancerUrl;
	}
	@Override
	public int getBalancerLeaseTimeSecs() {
		return balancerLeaseTime;
	}
	public boolean isRandomSelection() {
		return randomSelection;
	}
	public NeferURL getNeferUrl() {
		return neferUrl;
	}
	@Override
	public String getServerAuthenticationsFileName() {
		return serverAuthenticationsFileName;
	}
	@Override
	public String getSecurityContextName() {
		return securityContextName;
	}

	/**
	 * SSL settings are always registered under prefix plus SSLConfig; naming settings only when
	 * the naming service is in use.
	 */
	protected void addMBeans(String prefix) {
		MBeanServerHelper mbs = MBeanServerHelper.getInstance();
		mbs.registerStandardMBean(sslConfig, prefix + "SSLConfig");
		if (useNamingService) {
			mbs.registerStandardMBean(namingConfig, prefix + "Naming");
		}
	}

	protected void checkSpecificProps() {
		LOGGER.info("Check properties common to all IIOP/SSLIOP servers");
		// Read first because loadOrbProperties, run at the end of this method, needs the file
		// name.
		orbPropsFileName = parser.parseString("orb.properties.file");
		listenPort = parser.parsePort("listen.port");
		bindAddress = parser.parseAddress("bind.address");
		// Must exist before loadOrbProperties, which asks it whether SSL is enabled to choose
		// between the port and SSL port tags.
		sslConfig = new SSLConfig(parser, passwordChecker, true);
		useNamingService = parser.parseBoolean("use.naming");
		// Built even when use.naming is false, so getNamingConfig and getNamingEnvironment work in
		// either case.
		namingConfig = new NamingConfiguration(parser, passwordChecker);
		// The context name defaults to the inherited serviceName.
		namingContextName = parser.parseString("naming.context.name", serviceName);

		balanced = parser.parseBoolean("balancing.enabled");
		if (balanced) {
			// Lease time is checked against the bound from getIntBoundsGt(0); random selection
			// defaults to false.
			balancerLeaseTime = parser.parseInteger("balancing.lease.time.seconds", BoundsFactory.getIntBoundsGt(0), 0);
			randomSelection = parser.parseBoolean("balancing.selection.random", false);
			balancerUrl = parser.parseString("balancing.url");
			// A blank or malformed URL is recorded as a parser error and leaves neferUrl null, so
			// the remaining settings are still checked.
			if (StringUtils.isNotBlank(balancerUrl)) {
				try {
					neferUrl = new NeferURL(balancerUrl);
				} catch (MalformedURLException e) {
					LOGGER.error("Bad Nefer URL", e);
					parser.getParserErrors().add(e.getMessage());
				}
			} else {
				parser.getParserErrors().add("Missing property: balancing.url");
			}
		} else {
			// With balancing disabled the URL is empty and the lease time stays zero.
			balancerUrl = "";
		}
		monitored = parser.parseBoolean("monitor.enabled");
		if (monitored) {
			monitorIniRef = parser.parseString("monitor.initial.reference");
			// Period and fail count fall back to the monitoring defaults, the fail count checked
			// against getIntBoundsGt(1); with monitoring off both stay zero and the reference is
			// empty.
			monitorPeriod = parser.parseInteger("monitor.object.leasetime.seconds", MonitorConstants.DEF_LEASETIME);
			alertOnFailCount = parser.parseInteger("monitor.object.alert.onFailCount", BoundsFactory.getIntBoundsGt(1), MonitorConstants.DEF_ALERTONFAILCOUNT);
		} else {
			monitorIniRef = "";
		}

		// The mode text must match an enum constant exactly, since valueOf is case-sensitive: Both
		// is accepted, while both is recorded as an error and the mode falls back to None.
		String sas = parser.parseString("sas.mode", SASMode.None.name());
		securityContextName = parser.parseString("sas.security.context", "ADDC_Security");
		try {
			sasMode = SASMode.valueOf(sas);
		} catch (IllegalArgumentException e) {
			parser.getParserErrors().add("Property named sas.mode with value " + sas + " could not be parsed");
			sasMode = SASMode.None;
		}
		// Client always reads the GSSUP identity settings and Both only when sas.propagate.uid is
		// false; propagateUID stays false for every mode but Both.
		switch (sasMode) {
			case Client:
				getGssUpConf();
				break;
			case Both:
				propagateUID = parser.parseBoolean("sas.propagate.uid", false);
				if (!propagateUID) {
					getGssUpConf();
				}
				break;
			case None:
			case Server:
			default:
				break;
		}
		// Runs after every field above is set because it uses the SAS mode, monitoring, naming,
		// SSL and port values; the subclass hook follows, so getOrbProperties already returns the
		// prepared set there.
		loadOrbProperties();
		checkExtendingProps();
	}

	protected abstract void checkExtendingProps();

	/**
	 * Either a file of credentials per remote target or a single uid and password; the uid and
	 * password are read only when no file is named, so serverUid and serverPass stay null
	 * otherwise.
	 */
	private void getGssUpConf() {
		serverAuthenticationsFileName = parser.parseString("server.gssup.file", null);
		if (StringUtils.isBlank(serverAuthenticationsFileName)) {
			serverUid = parser.parseString("server.uid");
			serverPass = passwordChecker.getClearPassword("server.passwd");
		}
	}

	private void loadOrbProperties() {
		// Skipped when configurationErrors already holds entries or no file is named, leaving
		// orbProperties null.
		if (configurationErrors.isEmpty() && StringUtils.isNotBlank(orbPropsFileName)) {
			try {
				orbProperties = PropertiesLoader.getInstance().load(orbPropsFileName);
				LOGGER.debug("Loaded {}", orbProperties);
				// An explicit iterator lets entries be removed during the walk. Blank values are
				// left as they are, and a null result from updateOrbProperty drops the entry, e.g.
				// a value of <port> with SSL enabled.
				Iterator<Map.Entry<Object, Object>> iterator = orbProperties.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Object, Object> entry = iterator.next();
					if (!StringUtils.isBlank(entry.getValue().toString())) {
						String value = updateOrbProperty((String) entry.getValue());
						if (value == null) {
							iterator.remove();
						} else {
							entry.setValue(value);
						}
					}
				}
				// For ORB initializer entries the key suffix names the interceptor class and the
				// value is ignored, so an empty value is enough; the switch keeps only the server
				// and client SAS initializers the mode needs and removes the others even when the
				// file lists them.
				switch (sasMode) {
					case Client:
						orbProperties.remove("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasServerORBInitializer");
						if (!orbProperties.containsKey("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasClientORBInitializer")) {
							orbProperties.setProperty("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasClientORBInitializer", "");
						}
						break;
					case Both:
						if (!orbProperties.containsKey("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasServerORBInitializer")) {
							orbProperties.setProperty("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasServerORBInitializer", "");
						}
						if (!orbProperties.containsKey("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasClientORBInitializer")) {
							orbProperties.setProperty("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasClientORBInitializer", "");
						}
						break;
					case None:
						orbProperties.remove("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasServerORBInitializer");
						orbProperties.remove("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasClientORBInitializer");
						break;
					case Server:
						orbProperties.remove("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasClientORBInitializer");
						if (!orbProperties.containsKey("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasServerORBInitializer")) {
							orbProperties.setProperty("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasServerORBInitializer", "");
						}
						break;
					default:
						break;
				}

				// The configured monitoring reference overrides any value from the file.
				if (monitored) {
					orbProperties.setProperty("ORBInitRef.MonitoringService", monitorIniRef);
				}
				// Any naming reference from the file is removed first, so with naming disabled
				// none remains.
				if (orbProperties.containsKey(NS_INI_REF)) {
					orbProperties.remove(NS_INI_REF);
				}
				if (useNamingService) {
					orbProperties.setProperty(NS_INI_REF, namingConfig.getProviderUrl());
				}
				LOGGER.info("Prepared {}", orbProperties);
			} catch (IOException e) {
				LOGGER.error("Failed to load " + orbPropsFileName, e);
				// A read failure becomes a configuration error instead of an exception, and
				// orbProperties stays null.
				configurationErrors.add(e.getLocalizedMessage());
			}
		}
	}

	private String updateOrbProperty(String entry) {
		String value = entry;
		if (value == null)
			return value;
		if (entry.startsWith("enc:")) {
			try {
				value = cipher.decrypt(entry);
			} catch (GeneralSecurityException e) {
				LOGGER.error("Failed to de-crypt {}", entry, e);
			}
		} else {
			for (ReplacementTag tag : ReplacementTag.values()) {
				if (entry.contains(tag.getTag())) {
					switch (tag) {
						case IMPL_NAME:
							value = tag.replaceTagWith(value, serviceName);
							break;
						case BIND_ADDR:
							value = tag.replaceTagWith(value, bindAddress);
							break;
						case PORT:
							// The plain and SSL port tags exclude each other: only the one
							// matching the SSL state is filled with listenPort, and an entry
							// holding the other is dropped.
							if (sslConfig.isSslEnabled()) {
								value = null;
							} else {
								value = tag.replaceTagWith(value, String.valueOf(listenPort));
							}
							break;
						case SSL_PORT:
							if (sslConfig.isSslEnabled()) {
								value = tag.replaceTagWith(value, String.valueOf(listenPort));
							} else {
								value = null;
							}
							break;
						case MONITOR_REF:
							// Entries with the monitor reference tag survive only while monitoring
							// is enabled.
							if (monitored) {
								value = tag.replaceTagWith(value, monitorIniRef);
							} else {
								value = null;
							}
							break;
						default:
							break;
					}
				}
			}
			if (value != null) {
				// Only surviving values that were not encrypted get the SSL configuration's own
				// rewrite.
				value = sslConfig.updateOrbProperty(value);
			}
		}
		return value;
	}
}
