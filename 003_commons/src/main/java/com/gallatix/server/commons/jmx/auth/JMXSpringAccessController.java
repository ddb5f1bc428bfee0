package com.gallatix.server.commons.jmx.auth;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.i18n.Translator;
import com.gallatix.commons.jmx.auth.JMXAccessController;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This {@link JMXAccessController} relies on the Java access control context to get the current thread user and find out if
 * he has the right to access the managed resources of the JMX server.
 * 
 * The roles are carried in the private credentials of the {@link Subject#getPrivateCredentials()}.
 * Here the role (String) is carried by the private credential, the set can contains several roles one per credential.
 * 
 */
public class JMXSpringAccessController extends JMXAccessController {
    private static final Logger LOGGER = LoggerFactory.getLogger(JMXSpringAccessController.class);
    private final Translator translator = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
    private final String adminRole;
    private final String monitorRole;

    /**
     * 
     * @param adminRole the name of the administrator role.
     * @param monitorRole the name of the monitor role
     */
    public JMXSpringAccessController(String adminRole, String monitorRole) {
        this.adminRole = adminRole;
        this.monitorRole = monitorRole;
    }

    @Override
    protected void checkAccess(AccessType requiredAccess) throws SecurityException {
        // Reads the subject bound to the calling thread's context; JMXSpringAuthentication is what
        // puts the roles into that subject.
        final AccessControlContext acc = AccessController.getContext(); // Access control context not null here.

        // Lookup for current subject
        Subject subject = AccessController.doPrivileged(new PrivilegedAction<Subject>() {

            @Override
            public Subject run() {
                return Subject.getSubject(acc);
            }
        });
        if (subject == null) {
            LOGGER.debug("No current subject"); //$NON-NLS-1$
            return;
        }

        LOGGER.debug("Check subject {}", subject.getPrincipals()); //$NON-NLS-1$
        // Now check if the subject has sufficient privilege to perform the operation
        for (Object perm: subject.getPrivateCredentials()) {
            // Every private credential must be a String role name, or this cast throws
            // ClassCastException.
            String role = (String) perm;
            // READ is granted to the monitor or admin role, WRITE only to the admin role, and any
            // other access type is never granted.
            if (requiredAccess == AccessType.READ) {
                if (role.equals(monitorRole) || role.equals(adminRole)) {
                    return;
                }
            } else if (requiredAccess == AccessType.WRITE) {
                if (role.equals(adminRole)) {
                    return;
                }
            }
        }
        // Reached when no credential matches, including when the subject has no private
        // credentials at all.
        LOGGER.warn("{} is denied access for the current {} operation", subject.getPrincipals(), requiredAccess); //$NON-NLS-1$
        throw new SecurityException(translator.translate(Constants.ERROR_ACCESS_DENIED));
    } // checkAccess
}
