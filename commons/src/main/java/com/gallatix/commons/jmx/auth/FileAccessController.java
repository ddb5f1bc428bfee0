/*
 * Decides each forwarded JMX call by taking the caller's Subject from the current access control
 * context and matching its JMXPrincipal names against the user-to-level table; JMXAccessController
 * calls checkAccess before every delegated operation, so a throw here stops the call.
 */
package com.gallatix.commons.jmx.auth;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.i18n.Translator;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grants JMX access from an access file: user = readonly or readwrite. Calls made with no subject,
 * from inside the process, are allowed.
 */
public class FileAccessController extends JMXAccessController {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileAccessController.class);

	private static final String READ_WRITE = "readwrite";

	private static final String READ_ONLY = "readonly";

	private final Translator translator = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");

	private final Properties access;

	/**
	 * @param access
	 *            the users and their access levels
	 */
	public FileAccessController(final Properties access) {
		this.access = access;
	}

	@Override
	protected void checkAccess(final AccessType requiredAccess) {
		final AccessControlContext acc = AccessController.getContext();
		// The lookup runs privileged so it still works under a security manager when the calling
		// code lacks the permission Subject.getSubject demands.
		Subject subject = AccessController.doPrivileged((PrivilegedAction<Subject>) () -> Subject.getSubject(acc));
		if (subject == null) {
			return;
		}
		for (JMXPrincipal principal : subject.getPrincipals(JMXPrincipal.class)) {
			// An unknown user gets the empty default, and levels are compared case-sensitively
			// after trimming: " readonly " passes a getAttribute (READ) but not a setAttribute
			// (WRITE).
			String level = access.getProperty(principal.getName(), "").trim();
			if (READ_WRITE.equals(level) || (READ_ONLY.equals(level) && requiredAccess == AccessType.READ)) {
				return;
			}
		}
		// One principal with enough access is sufficient; the call is refused only when none
		// qualifies, including a subject with no JMXPrincipal at all.
		LOGGER.warn("{} is denied access for the current {} operation", subject.getPrincipals(), requiredAccess);
		throw new SecurityException(translator.translate(Constants.ERROR_ACCESS_DENIED));
	}
}
