/*
 * Registers an authenticator with the ORB, but only when the configured SAS mode is Server or
 * Both. Every constructor delegates to the four-argument one, which stores the providers, fills
 * the accepted modes and then calls initialize. Registration therefore happens during
 * construction, so the given OrbWrapper must already hold its ORB. A registration failure sends an
 * alert, is logged and is rethrown unchecked, which aborts construction.
 */
package com.gallatix.server.commons.domain;

import com.gallatix.sas.security.AuthenticatorLocalTie;
import com.gallatix.server.commons.SASMode;
import com.gallatix.server.commons.alerts.AlertFactory;
import com.gallatix.server.commons.configuration.IiopServerConfiguration;
import com.gallatix.server.commons.security.AuthenticatorImpl;
import com.gallatix.server.commons.security.AuthorizationProvider;
import com.gallatix.server.commons.security.DefaultAuthorizationProvider;

import java.util.HashSet;
import java.util.Set;

import org.omg.CORBA.UserException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationProvider;

/**
 * This the management class for the Authenticator IIOP service.
 */
public class LocalAuthenticator extends AbstractWrapper {
    private final static Logger LOGGER = LoggerFactory.getLogger(LocalAuthenticator.class);

    private final OrbWrapper orbWrapper;
    private final AuthenticationProvider authenticationProvider;
    private final AuthorizationProvider authorizationProvider;
    /**
     * SAS modes that trigger registration in initialize; any mode not added here skips it
     * silently.
     */
    private final Set<SASMode> validModes = new HashSet<>();
    private final IiopServerConfiguration serverConfig;

    /**
     * Creates an instance of <code>LocalAuthenticator</code> object with
     * specified <code>AuthenticationProvider</code> object and default
     * authorization Provider.
     */
    public LocalAuthenticator(final IiopServerConfiguration serverConfig, final OrbWrapper orbWrapper,
            final AuthenticationProvider authenticationProvider) {
        // Authorization falls back to a DefaultAuthorizationProvider made with its no-argument
        // constructor.
        this(serverConfig, orbWrapper, authenticationProvider, new DefaultAuthorizationProvider());
    }

    /**
     * Creates an instance of <code>LocalAuthenticator</code> object with
     * specified <code>AuthenticationProvider</code> object and default
     * authorization Provider with specified authorization XML file path or file
     * name.
     */
    public LocalAuthenticator(final IiopServerConfiguration serverConfig, final OrbWrapper orbWrapper,
            final AuthenticationProvider authenticationProvider, final String xmlFileName) {
        // Same as the three-argument form, but the default authorization provider is built from
        // the given XML file name.
        this(serverConfig, orbWrapper, authenticationProvider, new DefaultAuthorizationProvider(xmlFileName));
    }

    /**
     * Creates an instance of <code>LocalAuthenticator</code> object with
     * specified <code>AuthenticationProvider</code> and
     * <code>AuthorizationProvider</code> implementation object.
     */
    public LocalAuthenticator(final IiopServerConfiguration serverConfig, final OrbWrapper orbWrapper,
            final AuthenticationProvider authenticationProvider, final AuthorizationProvider authorizationProvider) {
        super(serverConfig);
        this.serverConfig = serverConfig;
        this.orbWrapper = orbWrapper;
        this.authenticationProvider = authenticationProvider;
        this.authorizationProvider = authorizationProvider;
        // The set must be filled before initialize runs, because initialize reads it.
        validModes.add(SASMode.Server);
        validModes.add(SASMode.Both);

        // Called last so that every field initialize reads is already assigned.
        initialize();
    }

    private void initialize() {
        final SASMode sasMode = serverConfig.getSasMode();
        if (validModes.contains(sasMode)) {
            try {
                // Start the Authenticator service.
                final AuthenticatorImpl auth = new AuthenticatorImpl(authenticationProvider, authorizationProvider);
                // Under standard CORBA, register_initial_reference throws InvalidName, a
                // UserException, if the id is empty or already registered, so a second instance on
                // the same ORB fails here.
                orbWrapper.getOrb().register_initial_reference("AuthenticationImpl", new AuthenticatorLocalTie(auth));
                LOGGER.info("Regsitered Authenticator with ORB under name {}", "AuthenticationImpl");
            } catch (final UserException e) {
                notify(AlertFactory.getInitializeSecurityFail(getSourceIds(), e));
                LOGGER.error("Failed to register Authenticator.", e);
                // The alert goes out before the throw, and the unchecked wrapper lets the
                // constructor stay free of checked exceptions.
                throw new RuntimeException("Failed to register Authenticator.", e);
            }
        }
    }

    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    public AuthorizationProvider getAuthorizationProvider() {
        return authorizationProvider;
    }
}
