package com.gallatix.server.commons.configuration;

import com.gallatix.commons.alerts.DefaultNotificationTexts;
import com.gallatix.commons.alerts.NotificationTexts;
import com.gallatix.commons.alerts.Notifier;
import com.gallatix.commons.alerts.NotifierFactory;
import com.gallatix.commons.alerts.SNMPVarBindsBuilder;
import com.gallatix.commons.alerts.configuration.SMSConfig;
import com.gallatix.commons.alerts.configuration.SMTPConfig;
import com.gallatix.commons.alerts.configuration.SNMPConfig;
import com.gallatix.commons.alerts.snmp.DefaultSNMPVarBindsBuilder;
import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.date.DateUtils;
import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.StandardMBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base properties for a server.
 * 
 */
public abstract class ServerConfiguration extends StandardMBean implements IMbServerConfiguration {

	/**
	 * MBean prefix.
	 */
	protected static final String MBEAN_PREFIX = "addc:Type=Server,Id=";

	/**
	 * The server properties file.
	 */
	protected static final String SERVER_PROPS_FILE = "classpath:server.properties";

	/**
	 * Configuration property key for the notifier texts implementation class.
	 */
	private static final String NOTIFIER_TEXTS_CLASS = "alert.texts.class";

	/**
	 * Default texts class.
	 */
	private static final String DEF_NOTIFIER_TEXTS_CLASS = DefaultNotificationTexts.class.getName();

	/**
	 * The class Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ServerConfiguration.class);

	/**
	 * The properties object containing the parameterized values.
	 */
	protected final Properties properties;

	/**
	 * A parser for this server configuration.
	 */
	protected final PropertiesParser parser;

	/**
	 * A password checker helper.
	 */
	protected final PasswordChecker passwordChecker;

	/**
	 * A set of configuration errors.
	 */
	protected final Set<String> configurationErrors;

	/**
	 * The service name.
	 */
	protected String serviceName;

	/**
	 * Object to handle notifications or alerts.
	 */
	private Notifier notifier;

	/**
	 * SMTP configuration.
	 */
	private SMTPConfig smtpConfig;

	/**
	 * SNMP configuration.
	 */
	private SNMPConfig snmpConfig;

	/**
	 * SMS configuration.
	 */
	private SMSConfig smsConfig;

	/**
	 * SLP configuration.
	 */
	private SLPConfig slpConfig;

	/**
	 * The server start time.
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * Construct the {@link ServerConfiguration}.
	 * 
	 * @throws ConfigurationException
	 *            if the configuration fails
	 * @throws IOException
	 *             if the configuration cannot be loaded
	 */
	public ServerConfiguration() throws ConfigurationException, IOException {
		// Loads server.properties from the classpath and registers this object under the base
		// MBean interface.
		this(PropertiesLoader.getInstance().load(SERVER_PROPS_FILE), IMbServerConfiguration.class);
	}

	/**
	 * Construct the {@link ServerConfiguration}. Use only for inheriting classes.
	 * 
	 * @param mbeanIntf
	 *            the interface for this configuration MBean
	 * @throws ConfigurationException
	 *             if the configuration fails
	 * @throws IOException
	 *             if the configuration cannot be loaded
	 */
	protected ServerConfiguration(final Class<?> mbeanIntf) throws ConfigurationException, IOException {
		this(PropertiesLoader.getInstance().load(SERVER_PROPS_FILE), mbeanIntf);
	}

	/**
	 * Construct the {@link ServerConfiguration}.
	 * 
	 * @param properties
	 *            the properties object to use
	 * @throws ConfigurationException
	 *             if the configuration fails
	 */
	public ServerConfiguration(final Properties properties) throws ConfigurationException {
		this(properties, IMbServerConfiguration.class);
	}

	/**
	 * Construct the {@link ServerConfiguration}. Use only for inheriting classes.
	 * 
	 * @param properties
	 *            the properties object to use
	 * @param mbeanIntf
	 *            the interface for this configuration MBean
	 * @throws ConfigurationException
	 *             if the configuration fails
	 */
	protected ServerConfiguration(final Properties properties, final Class<?> mbeanIntf) throws ConfigurationException {
		// The false flag makes StandardMBean treat this object as a normal MBean and not as an
		// MXBean.
		super(mbeanIntf, false);
		this.properties = properties;
		this.configurationErrors = new HashSet<String>();
		// The parser and the password checker share configurationErrors, so the checks in
		// checkProperties collect every problem in one set instead of failing on the first.
		this.parser = new PropertiesParser(properties, configurationErrors);
		this.passwordChecker = new PasswordChecker(properties, configurationErrors);

		// checks the properties
		checkProperties();

		// in case of error, we stop
		if (!configurationErrors.isEmpty()) {
			// All errors are reported together in the exception; no MBeans are registered once any
			// error has been found.
			throw new ConfigurationException(configurationErrors);
		}
	}

	/**
	 * @return the proper configuration service name
	 */
	@Override
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return the time the process has been running
	 */
	@Override
	public String getUpTime() {
		// Measured from the moment the object was built, not from when the JVM started.
		long uptime = System.currentTimeMillis() - startTime;
		return DateUtils.getPeriodString(uptime);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getDescription(final MBeanInfo info) {
		return "Simple server configuration";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getDescription(final MBeanAttributeInfo info) {
		if ("ServiceName".equals(info.getName())) {
			return "The service name";
		} else if ("UpTime".equals(info.getName())) {
			return "The time the process has been running";
		}
		return super.getDescription(info);
	}

	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * @return the notifier
	 */
	public Notifier getNotifier() {
		return notifier;
	}

	/**
	 * @return the smtpConfig
	 */
	public SMTPConfig getSmtpConfig() {
		return smtpConfig;
	}

	/**
	 * @return the snmpConfig
	 */
	public SNMPConfig getSnmpConfig() {
		return snmpConfig;
	}

	/**
	 * @return the smsConfig
	 */
	public SMSConfig getSmsConfig() {
		return smsConfig;
	}

	/**
	 * @return the slpConfig
	 */
	public SLPConfig getSlpConfig() {
		return slpConfig;
	}

	/**
	 * Checks the properties specific to this server.
	 */
	protected abstract void checkSpecificProps();

	/**
	 * Add specific MBeans for this configuration.
	 * 
	 * @param prefix
	 *            the prefix
	 */
	protected abstract void addMBeans(final String prefix);

	/**
	 * Checks the different properties.
	 */
	private void checkProperties() {
		// This is called from the constructor, so the subclass hooks it calls (checkSpecificProps,
		// addMBeans) run before the subclass's own field initializers.
		LOGGER.info("Check base properties common to all servers");

		// checks for the service name
		this.serviceName = parser.parseString(ServerConfigConstants.SERVICE_NAME);

		// checks for smtp config
		this.smtpConfig = new SMTPConfig(parser, passwordChecker);

		// checks for snmp config
		this.snmpConfig = new SNMPConfig(parser, passwordChecker);

		// checks for sms config
		this.smsConfig = new SMSConfig(parser, passwordChecker);

		// checks for slp config
		this.slpConfig = new SLPConfig(parser);

		// creates the notifier
		createNotifier();

		// checks for specific properties
		checkSpecificProps();

		// registers the various MBeans
		if (configurationErrors.isEmpty()) {
			// Example: a service named foo gives the object name
			// addc:Type=Server,Id=foo,SubType=ServerConfig.
			String prefix = MBEAN_PREFIX + serviceName + ",SubType=";

			MBeanServerHelper mbs = MBeanServerHelper.getInstance();
			mbs.registerStandardMBean(this, prefix + "ServerConfig");
			mbs.registerStandardMBean(smtpConfig, prefix + "SMTPConfig");
			mbs.registerStandardMBean(snmpConfig, prefix + "SNMPConfig");
			mbs.registerStandardMBean(smsConfig, prefix + "SMSConfig");

			// adds specific mbeans
			addMBeans(prefix);
		}
	}

	/**
	 * Creates the notifier.
	 */
	private void createNotifier() {
		// The notifier is skipped if earlier checks failed, so it stays null whenever a
		// ConfigurationException follows.
		if (configurationErrors.isEmpty()) {
			NotificationTexts texts = null;
			try {
				// The class is loaded by name, so it needs a public no-arg constructor and must
				// implement NotificationTexts; any failure becomes a configuration error.
				Class<?> clazz = Class.forName(parser.parseString(NOTIFIER_TEXTS_CLASS, DEF_NOTIFIER_TEXTS_CLASS));
				texts = (NotificationTexts) clazz.newInstance();
			} catch (Exception e) {
				LOGGER.error("Cannot find notification texts class", e);
				configurationErrors.add(e.toString());
				return;
			}
			SNMPVarBindsBuilder varBinds = new DefaultSNMPVarBindsBuilder();
			notifier = NotifierFactory.getNotifier(serviceName, smtpConfig, snmpConfig, smsConfig, texts, varBinds);
		}
	}

}
