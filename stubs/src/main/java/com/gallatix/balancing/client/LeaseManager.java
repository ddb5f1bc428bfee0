package com.gallatix.balancing.client;

import javax.naming.Name;
import javax.naming.NamingException;

/**
 * Stand-in for the lease manager interface of the Nefer/Seshat balancing service client, which
 * cannot be had: it registers an object reference in a balanced group under a lease that is renewed
 * in the background until the binding is removed or the manager is shut down.
 */
public interface LeaseManager {

    /**
     * Binds an object in a balanced group kept in the naming tree under a full name.
     *
     * @param name the full name (context path plus object name) to bind the object under
     * @param group the balanced group the object joins
     * @param random true for random selection inside the group, false for round robin
     * @param leaseSecs the lease in seconds, renewed every lease period
     * @param obj the object reference to bind
     * @throws NamingException if the binding cannot be made
     */
    void addBinding(Name name, String group, boolean random, int leaseSecs, org.omg.CORBA.Object obj)
            throws NamingException;

    /**
     * Binds an object in the balanced group designated by a Nefer URL.
     *
     * @param url the URL of the balancer and its group
     * @param random true for random selection inside the group, false for round robin
     * @param leaseSecs the lease in seconds, renewed every lease period
     * @param obj the object reference to bind
     * @throws NamingException if the binding cannot be made
     */
    void addBinding(NeferURL url, boolean random, int leaseSecs, org.omg.CORBA.Object obj) throws NamingException;

    /**
     * Removes the binding of an object made with {@link #addBinding(Name, String, boolean, int,
     * org.omg.CORBA.Object)} under the given name or under a name that starts with it.
     *
     * @param name the name, or the context name, the object was bound under
     * @param obj the object reference that was bound
     * @throws NamingException if no such binding exists or it cannot be removed
     */
    void removeBinding(Name name, org.omg.CORBA.Object obj) throws NamingException;

    /**
     * Removes the binding of an object made with {@link #addBinding(NeferURL, boolean, int,
     * org.omg.CORBA.Object)}.
     *
     * @param url the URL the object was bound with
     * @param obj the object reference that was bound
     * @throws NamingException if no such binding exists or it cannot be removed
     */
    void removeBinding(NeferURL url, org.omg.CORBA.Object obj) throws NamingException;

    /**
     * Stops renewing every lease and forgets all bindings. Bindings are not removed: their leases
     * simply run out.
     */
    void shutdown();
}
