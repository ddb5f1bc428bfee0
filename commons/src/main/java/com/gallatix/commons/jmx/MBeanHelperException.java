package com.gallatix.commons.jmx;

/**
 * Thrown when the JMX connector server cannot be created or started.
 */
public class MBeanHelperException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Construct the {@link MBeanHelperException}.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public MBeanHelperException(final String message, final Throwable cause) {
		// The cause is kept so that the IOException or runtime failure behind it is not lost.
		super(message, cause);
	}
}
