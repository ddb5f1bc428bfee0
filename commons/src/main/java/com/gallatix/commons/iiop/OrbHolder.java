package com.gallatix.commons.iiop;

import org.omg.CORBA.ORB;

/**
 * Holds the one ORB of the process.
 */
public final class OrbHolder {

	private static final OrbHolder INSTANCE = new OrbHolder();

	private ORB orb;

	private OrbHolder() {
	}

	/**
	 * @return the single instance
	 */
	public static OrbHolder getInstance() {
		return INSTANCE;
	}

	/**
	 * @param orb
	 *            the ORB of the process
	 * @throws OrbAlreadyExistsException
	 *             if an ORB is already held
	 */
	public synchronized void setOrb(final ORB orb) throws OrbAlreadyExistsException {
		// The check and the assignment share the lock, so only one of two concurrent callers can
		// set an ORB. Setting null leaves the holder empty.
		if (this.orb != null) {
			throw new OrbAlreadyExistsException("An ORB is already held");
		}
		this.orb = orb;
	}

	/**
	 * @return the ORB, or null if none is held
	 */
	public synchronized ORB getOrb() {
		return orb;
	}

	/**
	 * Forgets the ORB held.
	 */
	public synchronized void reset() {
		// After this, a new ORB can be set.
		orb = null;
	}
}
