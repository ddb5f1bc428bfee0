package com.gallatix.server.monitoring.stub;

import com.gallatix.server.monitoring.Monitored;
import com.gallatix.server.monitoring.MonitoredException;
import com.gallatix.server.monitoring.MonitoredHelper;
import com.gallatix.server.monitoring.MonitorOperations;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the servant of the Monitoring Service, which cannot be had: it records the
 * components that register with a lease, answers the list of registered components, pings each of
 * them on request and drops those whose lease ran out without a refresh.
 * <p>
 * A lease counts as run out when no start or refresh came for one and a half lease periods, since
 * clients refresh exactly once per period. A lease of zero or less never runs out. Components are
 * kept by corbaloc string, never by object reference.
 */
public class MonitorServant implements MonitorOperations {
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorServant.class);

    private final ORB orb;
    private final Map<String, Registration> registrations = new ConcurrentHashMap<>();

    /**
     * @param orb the ORB used to reach the registered components when pinging them
     */
    public MonitorServant(ORB orb) {
        this.orb = orb;
    }

    @Override
    public void componentStarts(String componentCorbaloc, int leaseTime) {
        if (componentCorbaloc == null || componentCorbaloc.trim().isEmpty()) {
            throw new BAD_PARAM("A component corbaloc is required");
        }
        Registration old = registrations.put(componentCorbaloc, new Registration(leaseTime));
        LOGGER.info("Component {} {} with a lease of {} s", componentCorbaloc,
                old == null ? "starts" : "starts again", leaseTime);
    }

    @Override
    public void componentRefresh(String componentCorbaloc) {
        Registration registration = componentCorbaloc == null ? null : registrations.get(componentCorbaloc);
        if (registration == null) {
            LOGGER.warn("Refresh from unregistered component {} ignored", componentCorbaloc);
        } else {
            registration.refresh();
            LOGGER.info("Component {} refreshed its lease of {} s", componentCorbaloc, registration.leaseSecs);
        }
    }

    @Override
    public void componentStops(String componentCorbaloc) {
        Registration registration = componentCorbaloc == null ? null : registrations.remove(componentCorbaloc);
        if (registration == null) {
            LOGGER.warn("Stop from unregistered component {} ignored", componentCorbaloc);
        } else {
            LOGGER.info("Component {} stops, its lease was {} s", componentCorbaloc, registration.leaseSecs);
        }
    }

    @Override
    public String[] listMonitoredComponents() {
        String[] components = registrations.keySet().toArray(new String[0]);
        Arrays.sort(components);
        return components;
    }

    /**
     * Drops every component whose lease ran out and pings the others, logging the outcome of each.
     */
    public void checkComponents() {
        for (Map.Entry<String, Registration> entry : registrations.entrySet()) {
            Registration registration = entry.getValue();
            // The time is taken per component, since pinging an unreachable one takes seconds.
            if (registration.isExpired(System.currentTimeMillis())) {
                // Removed only if not registered again meanwhile.
                if (registrations.remove(entry.getKey(), registration)) {
                    LOGGER.warn("Component {} dropped: its lease of {} s ran out without refresh", entry.getKey(),
                            registration.leaseSecs);
                }
            } else {
                ping(entry.getKey());
            }
        }
    }

    private void ping(String corbaloc) {
        org.omg.CORBA.Object ref = null;
        try {
            ref = orb.string_to_object(corbaloc);
            Monitored monitored = MonitoredHelper.narrow(ref);
            monitored.ping();
            LOGGER.info("Component {} answered ping", corbaloc);
        } catch (MonitoredException e) {
            LOGGER.warn("Component {} reports failed components {}", corbaloc, Arrays.toString(e.failedComponents));
        } catch (SystemException e) {
            LOGGER.warn("Component {} did not answer ping: {}", corbaloc, e.toString());
        } finally {
            if (ref != null) {
                try {
                    ref._release();
                } catch (SystemException e) {
                    LOGGER.debug("Release of {} failed", corbaloc, e);
                }
            }
        }
    }

    /**
     * The lease of one registered component.
     */
    private static final class Registration {
        private final int leaseSecs;
        private volatile long lastSeen = System.currentTimeMillis();

        Registration(int leaseSecs) {
            this.leaseSecs = leaseSecs;
        }

        void refresh() {
            lastSeen = System.currentTimeMillis();
        }

        boolean isExpired(long now) {
            return leaseSecs > 0 && now - lastSeen > leaseSecs * 1500L;
        }
    }
}
