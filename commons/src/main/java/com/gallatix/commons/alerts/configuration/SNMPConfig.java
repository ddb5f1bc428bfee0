package com.gallatix.commons.alerts.configuration;

import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import javax.management.StandardMBean;

/**
 * Settings of alerts sent as SNMP v2c traps, keys "alert.snmp.*". The other keys are read only
 * when "alert.snmp.enabled" is true.
 */
public class SNMPConfig extends StandardMBean implements IMbSNMPConfig {

	private static final String PREFIX = "alert.snmp.";

	/**
	 * Standard SNMP trap port, used when "alert.snmp.receiver.port" is absent.
	 */
	private static final int DEF_TRAP_PORT = 162;

	private final boolean snmpEnabled;

	private String snmpCommunity;

	private String snmpReceiverHost;

	private int snmpReceiverPort = DEF_TRAP_PORT;

	/**
	 * Used when disabled or when the threshold key is absent.
	 */
	private Level alertThreshold = Level.WARN;

	/**
	 * Construct the {@link SNMPConfig}; errors are added to the parser's errors.
	 * 
	 * @param parser
	 *            the parser
	 * @param checker
	 *            the password checker
	 */
	public SNMPConfig(final PropertiesParser parser, final PasswordChecker checker) {
		// JMX exposes only the IMbSNMPConfig getters, so the threshold stays hidden. False means a
		// standard MBean, not an MXBean.
		super(IMbSNMPConfig.class, false);
		this.snmpEnabled = parser.parseBoolean(PREFIX + "enabled", false);
		if (snmpEnabled) {
			// The community defaults to "public". The receiver host is read without a default.
			this.snmpCommunity = parser.parseString(PREFIX + "community", "public");
			this.snmpReceiverHost = parser.parseString(PREFIX + "receiver.host");
			this.snmpReceiverPort = parser.parseInteger(PREFIX + "receiver.port", DEF_TRAP_PORT);
			this.alertThreshold = Thresholds.parse(parser, PREFIX + "threshold");
		}
	}

	@Override
	public boolean isSnmpEnabled() {
		return snmpEnabled;
	}

	@Override
	public String getSnmpCommunity() {
		return snmpCommunity;
	}

	@Override
	public String getSnmpReceiverHost() {
		return snmpReceiverHost;
	}

	@Override
	public int getSnmpReceiverPort() {
		return snmpReceiverPort;
	}

	/**
	 * @return the lowest level sent
	 */
	public Level getAlertThreshold() {
		return alertThreshold;
	}
}
