package com.gallatix.server.commons.configuration;

/**
 * Simple server configuration MBean.
 * 
 */
public interface IMbServerConfiguration {

	/**
	 * @return the proper configuration service name
	 */
	public String getServiceName();

	/**
	 * @return the time the process has been running
	 */
	public String getUpTime();
}
