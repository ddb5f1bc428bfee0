package com.gallatix.server.commons.dao;

/**
 * Thrown when a data access fails.
 */
public class DAOException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Construct the {@link DAOException}.
	 * 
	 * @param message
	 *            the message
	 */
	public DAOException(final String message) {
		// For failures found by the data access code itself, where there is no exception to chain.
		super(message);
	}

	/**
	 * Construct the {@link DAOException}.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public DAOException(final String message, final Throwable cause) {
		// Chains the underlying exception so its stack trace is kept.
		super(message, cause);
	}
}
