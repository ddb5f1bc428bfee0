package com.gallatix.server.commons.jmx;

import com.gallatix.server.commons.spring.ContextHook;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread which shuts down a service.<br>
 * This is spawned by the ServerShutdown MBean so the shutdown runs after a short delay, outside the JMX call.
 *
 */
class ShutdownThread extends Thread {

	private static final Logger LOGGER = LoggerFactory.getLogger(ShutdownThread.class);
	/** Called to actually shutdown the app */
	private final ContextHook hook;
	/** Service name (for logging) */
	private final String serviceName;
	/**
	 * Constructor
	 * 
	 * @param hook	- Called to actually shutdown the app
	 * @param name	- Service name (for logging)
	 */
	public ShutdownThread(ContextHook hook, String name) {
		super("Service-Shutdown");

    	this.hook = hook;
    	serviceName = name;
	}

	/**
	 * Thread execution.
	 */
	@Override
	public void run() {
		try {
			// One second delay lets the JMX reply reach the client before shutdown starts.
			sleep(1000);
		}
		catch (InterruptedException e) {
			// An interrupt only ends the delay early; shutdown still proceeds.
			LOGGER.debug("Sleep interrupted", e);
		}
		LOGGER.info("Shutdown Service {}", serviceName);
		hook.shutdown();
	}
}
