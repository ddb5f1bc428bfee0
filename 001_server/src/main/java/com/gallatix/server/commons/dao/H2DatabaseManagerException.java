package com.gallatix.server.commons.dao;

import org.springframework.beans.BeansException;

/**
 * {@link BeansException} for {@link H2DatabaseManager}.
 */
public class H2DatabaseManagerException extends BeansException {

	private static final long serialVersionUID = 7154469765903275597L;

	/**
	 * Constructor.
	 *
	 * @param reason the reason exception.
	 * @param cause  the original cause
	 */
	public H2DatabaseManagerException(final String reason, final Throwable cause) {
		super(reason, cause);
	}

	/**
	 * Constructor.
	 *
	 * @param reason the reason for the exception
	 */
	public H2DatabaseManagerException(final String reason) {
		super(reason);
	}
}
