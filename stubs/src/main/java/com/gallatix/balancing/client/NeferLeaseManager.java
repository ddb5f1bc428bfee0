package com.gallatix.balancing.client;

import org.omg.CORBA.ORB;

/**
 * Stand-in for the Nefer balancing service's lease manager, which cannot be had: it keeps each
 * binding (group, selection mode, lease, the object's IOR) and renews the leases on a daemon timer,
 * logging every step, but contacts no server since there is no balancer to reach.
 */
public class NeferLeaseManager extends AbstractLeaseManager {
    private final ORB orb;

    /**
     * @param orb the ORB that stringifies the bound objects
     */
    public NeferLeaseManager(ORB orb) {
        if (orb == null) {
            throw new IllegalArgumentException("An ORB is required");
        }
        this.orb = orb;
    }

    @Override
    protected String iorOf(org.omg.CORBA.Object obj) {
        return orb.object_to_string(obj);
    }
}
