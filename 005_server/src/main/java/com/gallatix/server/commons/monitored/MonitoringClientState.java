package com.gallatix.server.commons.monitored;

import com.gallatix.commons.Mutex;
import com.gallatix.commons.alerts.Notifier;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.server.commons.alerts.AlertFactory;

import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to hold the state of the monitor client.
 */
class MonitoringClientState {
	private static final Logger LOGGER = LoggerFactory.getLogger(MonitoringClientState.class);
	private final Mutex lock = new Mutex();
	private boolean connected;
	private int connFailCounter;
	private boolean registered;
	private boolean shutdown;
	private boolean started;
	private final int failOnConnCount;
	private final Notifier notifier;
	/**
	 * The source of the alerts raised by incConnFailCounter, as for the client's own alerts.
	 */
	private final Set<String> sourceIds = Collections.singleton(MonitoringClient.class.getSimpleName());
	
	public MonitoringClientState(Notifier notifier, int failOnConnCount) {
		this.failOnConnCount = failOnConnCount;
		this.notifier = notifier;
	}
	/**
	 * @return the connected
	 */
	public boolean isConnected() {
		synchronized (lock) {
			return connected;
		}
	}
	/**
	 * @param connected the connected to set
	 */
	public void setConnected(boolean connected) {
		synchronized (lock) {
			this.connected = connected;
		}
	}
	/**
	 * @return the connFailCounter
	 */
	public int getConnFailCounter() {
		synchronized (lock) {
			return connFailCounter;
		}
	}
	
	/**
	 * Reset the connection fail counter
	 */
	public void resetConnFailCounter() {
		synchronized (lock) {
			connFailCounter = 0;
		}
	}
	/**
	 * Increment the connection fail counter
	 * 
	 * @param e the exception to log
	 */
	public void incConnFailCounter(Exception e) {
		synchronized (lock) {
			connFailCounter++;
			// Alerts every failOnConnCount failures, e.g. with 10 at failures 10, 20, 30; a count
			// of zero would make the modulo throw ArithmeticException.
			if (connFailCounter % failOnConnCount == 0) {
				LOGGER.error("Failed to connect to Monitor {} times", connFailCounter, e);
				notifier.notifyAlert(AlertFactory.getMonitorConnFailed(sourceIds), I18nTextFactory.getTranslator("com.gallatix.server.Messages"));
			}
		}
	}
	/**
	 * @return the registered
	 */
	public boolean isRegistered() {
		synchronized (lock) {
			return registered;
		}
	}
	/**
	 * @param registered the registered to set
	 */
	public void setRegistered(boolean registered) {
		synchronized (lock) {
			this.registered = registered;
		}
	}
	/**
	 * @return the shutdown
	 */
	public boolean isShutdown() {
		synchronized (lock) {
			return shutdown;
		}
	}
	/**
	 * @param shutdown the shutdown to set
	 */
	public void setShutdown(boolean shutdown) {
		synchronized (lock) {
			this.shutdown = shutdown;
		}
	}
	/**
	 * @return the started
	 */
	public boolean isStarted() {
		synchronized (lock) {
			return started;
		}
	}
	/**
	 * @param started the started to set
	 */
	public void setStarted(boolean started) {
		synchronized (lock) {
			this.started = started;
		}
	}

}
