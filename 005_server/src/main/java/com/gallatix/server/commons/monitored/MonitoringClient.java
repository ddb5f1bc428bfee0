package com.gallatix.server.commons.monitored;

import com.gallatix.commons.Mutex;
import com.gallatix.commons.alerts.Notifier;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.iiop.OrbHolder;
import com.gallatix.commons.shutdown.Stoppable;
import com.gallatix.server.commons.ManagedObject;
import com.gallatix.server.commons.alerts.AlertFactory;
import com.gallatix.server.monitoring.Monitor;
import com.gallatix.server.monitoring.MonitorHelper;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MonitoringClient class periodically refreshes the lease of the local Monitored
 * with the Amentet Monitoring Service and checks that the registered components are
 * still alive.
 * <p>
 * The Monitored object reported to Amentet is set with the setMonitoredCobaloc method.
 */
public class MonitoringClient extends TimerTask implements Stoppable {
	private static final Logger LOGGER = LoggerFactory.getLogger(MonitoringClient.class);
	private static final String I18N_NAME = "com.gallatix.server.Messages";
	// Local Monitored components (corbalocs to monitor)
	private final Map<String, ManagedObject> monitoredComponents = new ConcurrentHashMap<String, ManagedObject>();
	// Reference to the orb to lookup the remote
	private final ORB orb;
	// Interface to the Application Monitor
	private final Notifier notifier;
	// The set of IDs to use for Alert generation
	private final Set<String> sourceIds;
	// Lock for manipulating the monitoredComponents map
	private final Mutex lock = new Mutex();
	// Time between refresh calls in seconds
	private final int leaseTime;
	// Timer responsible for regular refreshes
	private Timer monitorTimer;
	// Holds the state data for this instance
	private final MonitoringClientState state;
	/* The remote monitor to be called when updateRefsToService is executed */
	private Monitor remoteMonitor;
	/* Corbaloc for this Monitored object */
	private String monitoredCobaloc;

	/**
	 * Constructor for MonitoringClient.
	 * @param notifier the application monitor
	 * @param leaseTime the leaseTime in seconds, -1 means no reporting.
	 * @param failCount the number of connection failures after which an alert is raised
	 */
	public MonitoringClient(Notifier notifier, int leaseTime, int failCount) {
		// Runs as a TimerTask; the instance can be scheduled only once, so start must not be
		// called twice.
		super();
		this.orb = OrbHolder.getInstance().getOrb();
		this.notifier = notifier;
		this.sourceIds = new HashSet<String>();
		this.sourceIds.add(this.getClass().getSimpleName());
		// Seconds between checks
		this.leaseTime = leaseTime;

		// A lease of zero or less creates no timer, so start does nothing and no refreshes are
		// sent.
		if (leaseTime > 0) {
			monitorTimer = new Timer(this.getClass().getSimpleName());
		}
		
		this.state = new MonitoringClientState(notifier, failCount);
	}

	/**
	 * Used to indicate the reciever of this client's refresh calls.
	 * 
	 * @param corbaloc  the corbaloc to set
	 */
	public void setMonitoredCobaloc(String corbaloc) {
		LOGGER.info("Set the Monitored object to {}", corbaloc);
		this.monitoredCobaloc = corbaloc;
	}

	/**
	 * Add a component to the checker.
	 *
	 * @param mo the managed object
	 */
	public void addComponent(ManagedObject mo) {
		synchronized (lock) {
			// The corbaloc is the key; adding a second object with the same corbaloc keeps the
			// first one.
			if (!monitoredComponents.containsKey(mo.getCorbaloc())) {
				LOGGER.info("Add {} to check list", mo.getCorbaloc());
				monitoredComponents.put(mo.getCorbaloc(), mo);
			}
		}
	}

	/**
	 * Remove a component from the component checker.
	 *
	 * @param mo the managed object
	 */
	public void removeComponent(ManagedObject mo) {
		synchronized (lock) {
			if (monitoredComponents.containsKey(mo.getCorbaloc())) {
				LOGGER.info("Remove {} from check list", mo.getCorbaloc());
				monitoredComponents.remove(mo.getCorbaloc());
			}
		}
	}

	/**
	 * List the currently registered components. 
	 * 
	 * @return the corbalocs to be checked.
	 */
	public String[] getMonitoredComponentCorbalocs() {
		synchronized (lock) {
			// Returns a copy so callers can iterate without holding the lock; an empty map gives
			// an empty array.
			return (new LinkedList<String>(monitoredComponents.keySet())).toArray(new String[0]);
		}
	}

	public List<ManagedObject> getMonitoredComponents() {
		synchronized (lock) {
			return (new LinkedList<ManagedObject>(monitoredComponents.values()));
		}
	}

	@Override
	public synchronized void run() {
		// The timer may fire once more after shutdown while cancel takes effect, so each run
		// rechecks the flag.
		if (!state.isShutdown()) {
			// Refresh the lease
			updateRefsToService();
		}
	}

	/**
	 * Unregister itself from the Application Monitor
	 */
	public synchronized void shutdown() {
		// Shutdown runs once, after a refresh in progress; later calls, including stop, do nothing.
		if(!state.isShutdown()) {
			state.setShutdown(true);
			// No timer exists when leaseTime is not positive
			if (monitorTimer != null) {
				monitorTimer.cancel();
			}
			// Unregistering happens after the timer is cancelled so a pending refresh cannot
			// re-register the client.
			unregisterAll();
			monitoredComponents.clear();
		}
	}
	
	/**
	 * Unregister itself from the Application Monitor
	 */
	public void stop() {
		shutdown();
	}
	
	/**
	 * Start the client
	 */
	public void start() {
		if (leaseTime > 0) {
			// Seconds are widened to long before converting; e.g. a lease of 90 gives a first run
			// after 90000 ms and then every 90000 ms.
			monitorTimer.scheduleAtFixedRate(this, leaseTime * 1000L, leaseTime * 1000L);
		}
	}

	/**
	 * Connect to the remote Monitor
	 */
	private void connect() {
		// Nothing is attempted until setMonitoredCobaloc has been called.
		if (monitoredCobaloc != null && !state.isConnected()) {
			try {
				remoteMonitor = MonitorHelper.narrow(orb.resolve_initial_references("MonitoringService"));
				state.resetConnFailCounter();
				state.setConnected(true);
			} catch (Exception e) {
				// Every failed resolve counts towards the periodic connection-failure alert.
				state.incConnFailCounter(e);
			}
			// Registration runs only once per connection; a failure clears connected so the next
			// run resolves the service again.
			if (!state.isRegistered() && state.isConnected()) {
				try {
					remoteMonitor.componentStarts(monitoredCobaloc, leaseTime);
					state.setRegistered(true);
					LOGGER.info("Registered local Monitored with Amentet Monitoring Service");
				} catch (SystemException e) {
					LOGGER.error("Failed to register with Amentet Monitoring Service", e);					
					notifier.notifyAlert(AlertFactory.getMonitorRegisterFailed(sourceIds, e.getMessage()), I18nTextFactory.getTranslator(I18N_NAME));
					// Attempt connection again
					state.setConnected(false);
				}
			}
		}
	}

	/**
	 * Disconnect from the remote consumer
	 */
	private void disconnect() {
		// Without a corbaloc or connection, only the reference is cleared.
		if (monitoredCobaloc != null && state.isConnected()) {
			// Try and remove from Amentet
			if (state.isRegistered()) {
				try {
					remoteMonitor.componentStops(monitoredCobaloc);
					LOGGER.info("Disconnected Monitored from Amentet Monitoring Service");
				} catch (SystemException e) {
					LOGGER.error("Failed to disconnect from Monitor", e);					
					notifier.notifyAlert(AlertFactory.getMonitorDisconnFailed(sourceIds, e.getMessage()), I18nTextFactory.getTranslator(I18N_NAME));
				}
			}

			// Don't worry about exceptions when releasing
			try {
				// Release errors are ignored because the flags are reset regardless.
				remoteMonitor._release();
			} catch (Exception e) {
				LOGGER.debug("", e);
			}
			// And reset the flags
			state.setConnected(false);
			state.setRegistered(false);
		}
		// And clear the anchor
		remoteMonitor = null;
	}

	/**
	 * Use an internal connection manager to reconnect & update the remote reference.
	 */
	private void updateRefsToService() {
		// Attempt at connection if needed
		connect();
		// The refresh is sent only when connect succeeded; a failed refresh drops the connection
		// so the next run reconnects and re-registers only if registered was also cleared.
		if (state.isConnected()) {
			// Check that components are still active
			checkComponents();
			// If we get here then the reference should be active
			try {
				remoteMonitor.componentRefresh(monitoredCobaloc);
			} catch (SystemException e) {
				LOGGER.error("Failed to refresh Monitor", e);
				notifier.notifyAlert(AlertFactory.getMonitorInvokeFailed(sourceIds, e.getMessage()), I18nTextFactory.getTranslator(I18N_NAME));
				state.setConnected(false);
			}
		}
	}
	
	/**
	 * Verify that the registered components are still alive.
	 */
	private void checkComponents() {
		synchronized (lock) {
			List<String> lost = new LinkedList<String>();
			for (Map.Entry<String, ManagedObject> entry : monitoredComponents.entrySet()) {
				try {
					// Components that cannot be reached because of a CORBA error stay in the map;
					// only those reported non-existent are removed.
					if (entry.getValue().getObjectRef()._non_existent()) {
						LOGGER.warn(entry.getKey() + " has died.");
						lost.add(entry.getKey());
					}
				} catch (SystemException e) {
					LOGGER.error("Unexpected CORBA Exception", e);					
				}
			}
			// Don't use remove while iterating over Entry set
			for (String cloc : lost) {
				monitoredComponents.remove(cloc);
			}
		}
	}
	
	/**
	 * Unregister from Amentet and all currently registered components
	 */
	private void unregisterAll() {
		// Connecting first lets shutdown unregister even when the client was not connected yet.
		connect();
		if (remoteMonitor != null) {
			try {
				// Unregisters only the local Monitored corbaloc; the individual components are
				// just cleared locally afterwards.
				remoteMonitor.componentStops(monitoredCobaloc);
				state.setRegistered(false);
			} catch (SystemException e) {
				state.setConnected(false);
			}
			disconnect();
		}
	}

}
