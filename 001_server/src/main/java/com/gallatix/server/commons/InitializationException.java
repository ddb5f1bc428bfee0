package com.gallatix.server.commons;

/**
 * Thrown when a part of the server cannot be initialized.
 */
public class InitializationException extends Exception {

	/**
	 * Fixed because the class is Serializable; change it only when the serialized form changes
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Construct the {@link InitializationException}.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public InitializationException(final String message, final Throwable cause) {
		// Keeps the cause so the underlying failure stays in the stack trace.
		super(message, cause);
	}
}
