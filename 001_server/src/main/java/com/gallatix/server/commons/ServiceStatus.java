package com.gallatix.server.commons;

/**
 * Service state enum.
 * 
 */
public enum ServiceStatus {
	/**
	 * A new ServiceState always starts in STOPPED.
	 */
	STOPPED, STARTING, STARTED, ABORTED
}
