package com.gallatix.server.commons.jmx;

/**
 * MBean used - via the JMX console - to shutdown the server.
 *
 */
public interface IServerShutdown {
	/** Method used to stop the server. */
	void stopServer();
	
}
