package com.gallatix.commons.passwd;

import java.security.GeneralSecurityException;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads passwords from properties, deciphering "enc:" values; problems are added to a shared set
 * of errors.
 */
public class PasswordChecker {

	private static final Logger LOGGER = LoggerFactory.getLogger(PasswordChecker.class);

	private final Properties properties;

	private final Set<String> errors;

	private final PasswordEncryptor encryptor = new PasswordEncryptor();

	/**
	 * Construct the {@link PasswordChecker}.
	 * 
	 * @param properties
	 *            the properties to read
	 * @param errors
	 *            the set the errors are added to
	 */
	public PasswordChecker(final Properties properties, final Set<String> errors) {
		this.properties = properties;
		this.errors = errors;
	}

	/**
	 * Reads a required password.
	 * 
	 * @param key
	 *            the property key
	 * @return the clear password, never null: empty when missing or undecipherable
	 */
	public Password getClearPassword(final String key) {
		String value = properties.getProperty(key);
		// Blank counts as missing. An empty Password is returned so that callers can go on and all
		// errors are collected.
		if (value == null || value.trim().isEmpty()) {
			errors.add("Missing property: " + key);
			return new Password("");
		}
		// Trimmed first, so surrounding spaces never reach the cipher or a clear password.
		value = value.trim();
		try {
			// A value without "enc:" comes back unchanged, as clear text.
			return new Password(encryptor.decrypt(value));
		} catch (GeneralSecurityException e) {
			LOGGER.debug("Cannot decipher {}", key, e);
			errors.add("The provided password - " + value + " - could not be deciphered");
			return new Password("");
		}
	}
}
