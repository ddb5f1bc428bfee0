package com.gallatix.server.commons.configuration;

/**
 * Attributes shown through the management bean; the balancing URL, monitor reference and other
 * strings are empty when their feature is off.
 */
public interface IMbIiopServerConfiguration extends IMbServerConfiguration {

	/**
	 * Are the service servants are monitored
	 */
	public boolean isMonitored();

	/**
	 * The UID used to forward calls to other servers
	 */
	public String getServerUid();

	/**
	 * The port IIOP/SSLIOP listens on
	 */
	public int getListenPort();

	/**
	 * The bind address for IIOP/SSLIOP
	 */
	public String getBindAddress();

	/**
	 * The SAS mode (None, Client, Server or Both)
	 */
	public String getSASMode();

	/**
	 * The Initial reference to connect to the Amentet Monitoring Service
	 */
	public String getMonitorIniRef();

	/**
	 * The monitoring period in Seconds
	 */
	public int getMonitorPeriod();

	/**
	 * The number of monitoring failures before raising an alert
	 */
	public int getMonitorAlertOnFailCount();

	/**
	 * Is the callers UID used when forwarding calls to other IIOP/SSLIOP servers
	 */
	public boolean isPropagateUID();

	/**
	 * Do the servants register with a COS Naming Service
	 */
	public boolean isUseNamingService();

	/**
	 * The name of the NamingContext
	 */
	public String getNamingContextName();

	/**
	 * Do the servants use the Nefer Balancing Service
	 */
	public boolean isBalanced();

	/**
	 * The URL to connect to the Nefer Balancing Service
	 */
	public String getNeferServiceUrl();

	/**
	 * The lease time for the Nefer Balancing Service in seconds
	 */
	public int getBalancerLeaseTimeSecs();

	/**
	 * The name of the file with user/pass combinations for different remote targets
	 */
	public String getServerAuthenticationsFileName();

	/**
	 * The name of the security context used by SAS
	 */
	public String getSecurityContextName();

}
