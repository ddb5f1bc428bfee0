/*
 * Authenticates a JMX connection from credentials that must be a String array holding exactly a
 * user name and a password, by passing them as a username/password token to a Spring
 * AuthenticationProvider, which must be set through setProvider before the first call. The
 * authority names granted by the provider become a role set, and the login is refused unless that
 * set holds the admin or the monitor role. On success a read-only Subject is returned with the
 * user name as its only principal and the role strings as its private credentials; every rejection
 * throws SecurityException.
 */
package com.gallatix.server.commons.jmx.auth;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.i18n.Translator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

/**
 * A JMX authentication that relies on Spring security framework.
 * 
 */
public class JMXSpringAuthentication implements JMXAuthenticator {
    private static final Logger LOGGER = LoggerFactory.getLogger(JMXSpringAuthentication.class);
    /**
     * Null until setProvider is called; authenticate refuses to run while it is null.
     */
    private AuthenticationProvider provider;
    private final Translator translator = I18nTextFactory.getTranslator("com.gallatix.commons.Messages");
    private final String adminRole;
    private final String monitorRole;

    /**
     * 
     * @param adminRole name of the administration role JMX user should have to gain access to administration operations.
     * @param monitorRole name of the monitor role JMX user should have to gain access to monitoring operations.
     */
    public JMXSpringAuthentication(String adminRole, String monitorRole) {
        this.adminRole = adminRole;
        this.monitorRole = monitorRole;
    }

    @Override
    public Subject authenticate(Object credentials) {
        if (provider == null) {
            throw new SecurityException("No authentication provider has been set, cannot authenticate anyone");
        }
        // Null, non-String[] and malformed arrays are rejected here, so creds[0] and creds[1] are
        // non-blank below.
        String[] creds = getCredsStrArr(credentials);
        UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(creds[0], creds[1]);
        // Any exception the provider throws is not caught here and reaches the caller as the
        // failed login.
        Authentication auth = provider.authenticate(authToken);
        Collection<? extends GrantedAuthority> authorities = auth.getAuthorities();
        // A set, so duplicate authority names collapse to one role.
        Set<String> roles = new HashSet<String>();
        for (GrantedAuthority authority: authorities) {
            roles.add(authority.getAuthority());
        }

        // Either role suffices; for example with adminRole ROLE_ADMIN, monitorRole ROLE_MONITOR
        // and granted {ROLE_USER}, the provider accepts the user but this check still denies
        // access.
        if (!roles.contains(adminRole) && !roles.contains(monitorRole)) {
            String msg = translator.translate(Constants.ERROR_USER_NO_ACCESS, auth.getName());
            LOGGER.error(msg);
            throw new SecurityException(msg);
        }
        // The principal below uses the submitted name creds[0], not auth.getName(), and the roles
        // set becomes the private credentials.
        LOGGER.info("{} authenticated with granted authorities {}", auth.getName(), auth.getAuthorities()); //$NON-NLS-1$
        // Grant rights, here roles are passing as private credentials.
        return new Subject(true, Collections.singleton(new JMXPrincipal(creds[0])), Collections.EMPTY_SET, roles);
    }

    /**
     * @return the provider
     */
    public AuthenticationProvider getProvider() {
        return provider;
    }

    /**
     * @param provider the provider to set
     */
    public void setProvider(AuthenticationProvider provider) {
        this.provider = provider;
    }

    /**
     * Returns the caller's own array after the cast, once validateCreds has accepted it.
     */
    private String[] getCredsStrArr(Object credentials) throws SecurityException {
        if (credentials == null) {
            LOGGER.error("Credentials required cannot be null"); //$NON-NLS-1$
            throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
        }
        if (!(credentials instanceof String[])) {
            LOGGER.error("Invalid credential type must be String[]"); //$NON-NLS-1$
            throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
        }

        String[] creds = (String[]) credentials;
        validateCreds(creds);
        return creds;
    }

    /**
     * Checks run in order length, user, password, and the first failure throws; isBlank also
     * rejects whitespace, so {"bob", " "} fails on the password.
     */
    private void validateCreds(String[] creds) throws SecurityException {
        if (creds.length != 2) {
            LOGGER.error("Credentials must be array of 2 strings not {}", creds.length); //$NON-NLS-1$
            throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
        }

        if (StringUtils.isBlank(creds[0])) {
            LOGGER.error("Credentials must contains a user user name"); //$NON-NLS-1$
            throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
        }

        if (StringUtils.isBlank(creds[1])) {
            LOGGER.error("Credentials must contain a password"); //$NON-NLS-1$
            throw new SecurityException(translator.translate(Constants.ERROR_INVALID_CREDS));
        }
    }
}
