package com.gallatix.balancing.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in base of the balancing service's lease managers, which cannot be had: it keeps the
 * leases (target, group, selection mode, lease period, IOR of the object), renews each one on a
 * daemon timer every lease period, and removes them on request. Subclasses say what publishing,
 * renewing and withdrawing a lease does.
 * <p>
 * Objects are matched by their IOR strings and never put into hash maps: the default StubDelegate
 * of the javax.rmi jar breaks JacORB references after {@code hashCode()}/{@code equals()}.
 */
public abstract class AbstractLeaseManager implements LeaseManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractLeaseManager.class);

    private final List<Lease> leases = new ArrayList<>();
    private Timer timer;
    private boolean shutdown;

    @Override
    public void addBinding(Name name, String group, boolean random, int leaseSecs, org.omg.CORBA.Object obj)
            throws NamingException {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("A name is required");
        }
        add(new Lease(name, null, group, random, leaseSecs, obj, iorOf(requireObject(obj))));
    }

    @Override
    public void addBinding(NeferURL url, boolean random, int leaseSecs, org.omg.CORBA.Object obj)
            throws NamingException {
        if (url == null) {
            throw new IllegalArgumentException("A Nefer URL is required");
        }
        add(new Lease(null, url, url.getGroup(), random, leaseSecs, obj, iorOf(requireObject(obj))));
    }

    @Override
    public void removeBinding(Name name, org.omg.CORBA.Object obj) throws NamingException {
        remove(lease -> lease.getName() != null && sameName(lease.getName(), name), String.valueOf(name), obj);
    }

    @Override
    public void removeBinding(NeferURL url, org.omg.CORBA.Object obj) throws NamingException {
        remove(lease -> url != null && url.equals(lease.getUrl()), String.valueOf(url), obj);
    }

    @Override
    public synchronized void shutdown() {
        if (!shutdown) {
            shutdown = true;
            if (timer != null) {
                timer.cancel();
            }
            LOGGER.info("{} shut down, {} lease(s) no longer renewed", getClass().getSimpleName(), leases.size());
            leases.clear();
        }
    }

    /**
     * Returns the stringified IOR of an object, used to recognise it when its binding is removed.
     *
     * @param obj the object reference
     * @return its IOR string
     */
    protected abstract String iorOf(org.omg.CORBA.Object obj);

    /**
     * Publishes a new lease. The default does nothing: the lease is only kept here.
     *
     * @param lease the lease
     * @throws NamingException if the lease cannot be published; it is then not kept
     */
    protected void publish(Lease lease) throws NamingException {
        // Nothing to publish by default.
    }

    /**
     * Renews a lease once its period is over. The default does nothing beyond the bookkeeping.
     *
     * @param lease the lease
     * @throws NamingException if the renewal fails; the next period tries again
     */
    protected void renew(Lease lease) throws NamingException {
        // Nothing to renew by default.
    }

    /**
     * Withdraws a lease that is removed. The default does nothing.
     *
     * @param lease the lease, already cancelled
     * @throws NamingException if withdrawing fails
     */
    protected void withdraw(Lease lease) throws NamingException {
        // Nothing to withdraw by default.
    }

    private synchronized void add(Lease lease) throws NamingException {
        if (shutdown) {
            throw new ServiceUnavailableException(getClass().getSimpleName() + " is shut down");
        }
        // A binding of the same object to the same target (a retried publish) replaces the old one.
        for (Iterator<Lease> it = leases.iterator(); it.hasNext();) {
            Lease old = it.next();
            if (old.getTarget().equals(lease.getTarget()) && old.getIor().equals(lease.getIor())) {
                old.cancel();
                it.remove();
                LOGGER.info("Replacing the lease of the same object on {}", old.getTarget());
            }
        }
        publish(lease);
        leases.add(lease);
        if (timer == null) {
            // Created on the first lease only, so a manager whose publishing failed leaves no thread.
            timer = new Timer(getClass().getSimpleName(), true);
        }
        long period = lease.getLeaseSecs() * 1000L;
        timer.scheduleAtFixedRate(lease.task(this::renewLease), period, period);
        LOGGER.info("Leased {} in group {} ({} selection) for {} s, IOR {}", lease.getTarget(), lease.getGroup(),
                lease.isRandom() ? "random" : "round robin", lease.getLeaseSecs(), lease.getIor());
    }

    private synchronized void renewLease(Lease lease) {
        if (!leases.contains(lease)) {
            return;
        }
        try {
            renew(lease);
            lease.renewed();
            LOGGER.info("Renewed lease {} of {} in group {} for {} s", lease.getRenewals(), lease.getTarget(),
                    lease.getGroup(), lease.getLeaseSecs());
        } catch (NamingException | RuntimeException e) {
            // Caught so that the timer thread survives; the next period tries again.
            LOGGER.warn("Failed to renew the lease of {} in group {}: {}", lease.getTarget(), lease.getGroup(),
                    e.toString());
        }
    }

    private synchronized void remove(Predicate<Lease> target, String what, org.omg.CORBA.Object obj)
            throws NamingException {
        String ior = iorOf(requireObject(obj));
        NamingException failure = null;
        int removed = 0;
        for (Iterator<Lease> it = leases.iterator(); it.hasNext();) {
            Lease lease = it.next();
            if (target.test(lease) && lease.getIor().equals(ior)) {
                lease.cancel();
                it.remove();
                removed++;
                try {
                    withdraw(lease);
                    LOGGER.info("Removed the binding of {} from group {}", lease.getTarget(), lease.getGroup());
                } catch (NamingException e) {
                    LOGGER.warn("Lease of {} cancelled but withdrawing it failed: {}", lease.getTarget(), e.toString());
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
        if (removed == 0) {
            throw new NameNotFoundException("No binding of this object under " + what);
        }
    }

    private static org.omg.CORBA.Object requireObject(org.omg.CORBA.Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("An object reference is required");
        }
        return obj;
    }

    /**
     * Compares names component by component, because {@link Name#equals(Object)} is false between
     * different Name implementations.
     */
    private static boolean sameName(Name name, Name other) {
        if (other == null || other.size() != name.size()) {
            return false;
        }
        for (int i = 0; i < other.size(); i++) {
            if (!name.get(i).equals(other.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * One lease: a stand-in for the balancer's record of a bound object.
     */
    protected static final class Lease {
        private final Name name;
        private final NeferURL url;
        private final String group;
        private final boolean random;
        private final int leaseSecs;
        private final org.omg.CORBA.Object object;
        private final String ior;
        private TimerTask task;
        private int renewals;

        Lease(Name name, NeferURL url, String group, boolean random, int leaseSecs, org.omg.CORBA.Object object,
                String ior) {
            if (leaseSecs <= 0) {
                throw new IllegalArgumentException("The lease must be positive, not " + leaseSecs);
            }
            this.name = name;
            this.url = url;
            this.group = group;
            this.random = random;
            this.leaseSecs = leaseSecs;
            this.object = object;
            this.ior = ior;
        }

        /**
         * @return the full name of the binding, or null for a binding made with a Nefer URL
         */
        public Name getName() {
            return name;
        }

        /**
         * @return the Nefer URL of the binding, or null for a binding made with a name
         */
        public NeferURL getUrl() {
            return url;
        }

        /**
         * @return the name or the URL as text
         */
        public String getTarget() {
            return name != null ? name.toString() : url.toString();
        }

        /**
         * @return the balanced group
         */
        public String getGroup() {
            return group;
        }

        /**
         * @return true for random selection, false for round robin
         */
        public boolean isRandom() {
            return random;
        }

        /**
         * @return the lease period in seconds
         */
        public int getLeaseSecs() {
            return leaseSecs;
        }

        /**
         * @return the bound object
         */
        public org.omg.CORBA.Object getObject() {
            return object;
        }

        /**
         * @return the IOR string of the bound object
         */
        public String getIor() {
            return ior;
        }

        /**
         * @return how many times the lease was renewed
         */
        public synchronized int getRenewals() {
            return renewals;
        }

        synchronized void renewed() {
            renewals++;
        }

        synchronized TimerTask task(Consumer<Lease> renewal) {
            task = new TimerTask() {
                @Override
                public void run() {
                    renewal.accept(Lease.this);
                }
            };
            return task;
        }

        synchronized void cancel() {
            if (task != null) {
                task.cancel();
            }
        }
    }
}
