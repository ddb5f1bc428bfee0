package com.gallatix.commons.iiop;

/**
 * Thrown when an ORB is set while another is already held.
 */
public class OrbAlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Construct the {@link OrbAlreadyExistsException}.
	 * 
	 * @param message
	 *            the message
	 */
	public OrbAlreadyExistsException(final String message) {
		// The message is kept as given; no cause is carried.
		super(message);
	}
}
