package com.gallatix.server.commons.monitored;

import com.gallatix.server.AppContextHelper;
import com.gallatix.server.commons.ManagedObject;
import com.gallatix.server.monitoring.MonitoredException;
import com.gallatix.server.monitoring.MonitoredPOA;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.omg.CORBA.SystemException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Implementation of the Monitored IDL interface.
 * If the ping method is called.
 * A test tests are performed
 * 1) Make sure the corebased objects still exist
 * <p>
 * If a problem is encountered a MonitoredException is thrown.
 */
public class MonitoredImpl extends MonitoredPOA {
	private static final Logger LOGGER = LoggerFactory.getLogger(MonitoredImpl.class);
	private MonitoringClient monitorThread;

	/* (non-Javadoc)
	 * @see com.gallatix.server.monitoring.MonitoredOperations#ping()
	 */
	@Override
	public void ping() throws MonitoredException {
		List<String> errors = new ArrayList<String>();
		List<ManagedObject> components = getMonitoringClient().getMonitoredComponents();
		List<ManagedObject> lost = new LinkedList<ManagedObject>();

		for (ManagedObject mo : components) {
			try {
				// _non_existent asks the ORB whether the servant is gone; a CORBA failure here is
				// only logged, so an unreachable component is not counted as lost.
				if (mo.getObjectRef()._non_existent()) {
					errors.add(mo.getCorbaloc() + " has been destroyed");
					lost.add(mo);
				}
			} catch (SystemException e) {
				LOGGER.error("Unexpected CORBA Exception", e);
			}
		}

		// If there were any errors throw an exception
		if (!errors.isEmpty()) {
			LOGGER.warn("One or more managed Objects have been destroyed: {}", errors);
			// Lost components are dropped from the client before throwing, so the next ping does
			// not report them again.
			for (ManagedObject mo : lost) {
				monitorThread.removeComponent(mo);
			}
			// Thrown only when at least one component was found destroyed; the array lists one
			// message per lost component.
			throw new MonitoredException(errors.toArray(new String[0]));
		}
	}

	/* (non-Javadoc)
	 * @see com.gallatix.server.monitoring.MonitoredOperations#monitoredComponents()
	 */
	@Override
	public String[] monitoredComponents() {
		return getMonitoringClient().getMonitoredComponentCorbalocs();
	}
	
	@SuppressWarnings("resource")
	MonitoringClient getMonitoringClient() {
		// Lazily resolved from the Spring context on first use; there is no locking, so concurrent
		// first calls may each do the lookup.
		if (monitorThread == null) {
			ApplicationContext context = AppContextHelper.getInstance().getAppContext();
			// The bean named "orbWrapper" must implement MonitoringClientFactory or getBean fails.
			MonitoringClientFactory mcFactory = context.getBean("orbWrapper", MonitoringClientFactory.class);
			monitorThread = mcFactory.getMonitoringClient();
		}
		return monitorThread;
	}

}
