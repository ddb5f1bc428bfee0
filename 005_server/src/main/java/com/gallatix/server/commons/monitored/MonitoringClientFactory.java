package com.gallatix.server.commons.monitored;

/**
 * An interface to a class which is able to create a monitor to monitoring client
 */
public interface MonitoringClientFactory {

	/**
	 * Gets a monitoring client which is ready to be used
	 * @return the a monitoring client
	 */
	MonitoringClient getMonitoringClient();

}
