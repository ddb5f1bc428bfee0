package com.gallatix.commons.alerts.configuration;

/**
 * Management interface of {@link SNMPConfig}.
 */
public interface IMbSNMPConfig {

	/**
	 * @return true if alerts are sent as SNMP traps
	 */
	boolean isSnmpEnabled();

	/**
	 * @return the community
	 */
	String getSnmpCommunity();

	/**
	 * @return the host of the trap receiver
	 */
	String getSnmpReceiverHost();

	/**
	 * @return the port of the trap receiver
	 */
	int getSnmpReceiverPort();
}
