/*
 * Checks a user and password pair sent by a JMX client and, on success, returns a read-only
 * Subject holding one JMXPrincipal; FileAccessController later looks up that principal's name, so
 * both files must use the same user names.
 */
package com.gallatix.commons.jmx.auth;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.i18n.Translator;
import com.gallatix.commons.passwd.PasswordEncryptor;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Properties;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticates JMX clients against a password file: user = password, the password clear or
 * "enc:".
 */
public class FileAuthenticator implements JMXAuthenticator {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileAuthenticator.class);

	private final Translator translator = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");

	private final PasswordEncryptor encryptor = new PasswordEncryptor();

	private final Properties passwords;

	/**
	 * @param passwords
	 *            the users and their passwords
	 */
	public FileAuthenticator(final Properties passwords) {
		this.passwords = passwords;
	}

	@Override
	public Subject authenticate(final Object credentials) {
		// The credentials must be exactly a two-element String array, user then password; any
		// other shape is refused with the same message as a wrong password.
		if (!(credentials instanceof String[]) || ((String[]) credentials).length != 2) {
			throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
		}
		String user = ((String[]) credentials)[0];
		String passwd = ((String[]) credentials)[1];
		// A null user skips the lookup and ends in the failure path below.
		String expected = user == null ? null : passwords.getProperty(user);
		try {
			// The stored value is trimmed before decrypting and compared with equals, so a null
			// password from the client never matches.
			if (expected != null && encryptor.decrypt(expected.trim()).equals(passwd)) {
				LOGGER.info("JMX user {} authenticated", user);
				return new Subject(true, Collections.singleton(new JMXPrincipal(user)), Collections.emptySet(),
						Collections.emptySet());
			}
		} catch (GeneralSecurityException e) {
			// A stored password that cannot be deciphered is logged and then handled like a
			// mismatch, not propagated.
			LOGGER.error("Cannot decipher the password of {}", user, e);
		}
		LOGGER.warn("JMX authentication failed for {}", user);
		throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
	}
}
