package com.gallatix.commons.configuration;

import java.util.Collections;
import java.util.Set;

/**
 * Thrown when a configuration holds errors; it carries every error found.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The errors found.
	 */
	private final Set<String> errors;

	/**
	 * Construct the {@link ConfigurationException}.
	 * 
	 * @param errors
	 *            the configuration errors
	 */
	public ConfigurationException(final Set<String> errors) {
		// The message is the set's own text, such as "[error one, error two]". The errors must not
		// be null.
		super(errors.toString());
		// Callers get a read-only view of the set.
		this.errors = Collections.unmodifiableSet(errors);
	}

	/**
	 * @return the configuration errors
	 */
	public Set<String> getErrors() {
		return errors;
	}
}
