package com.gallatix.server.commons.security;

import com.gallatix.commons.Constants;
import com.gallatix.commons.cache.ExpiringCache;
import com.gallatix.sas.security.AuthenticatorOperations;

import org.omg.GSSUP.InitialContextToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Here is a default implementation of the plug-in authenticator.
 * 
 */
public class AuthenticatorImpl implements AuthenticatorOperations {
    /**
     * Period in milliseconds during which cache of authenticated users sessions is valid.
     */
    private static final long SESSION_DURATION = 1000 * 60 * 20; // 20 minutes.
    /**
     * Dead authentications are removed every 5 minutes from the cache.
     */
    private static final long FLUSH_PERIOD = 1000 * 60 * 5; // 5 minutes.
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticatorImpl.class);
    private final AuthenticationProvider authenticationProvider;
    private final ExpiringCache<Authentication> authenticatedPrincipals;
    private final AuthorizationProvider authorizationProvider;

    /**
     * Constructor
     * 
     * @param authenticationProvider the provider that takes care of verifying identity.
     */
    public AuthenticatorImpl(AuthenticationProvider authenticationProvider) {
        this(authenticationProvider, null);
    }

    /**
     * Constructor
     * 
     * @param authenticationProvider the provider that takes care of identity verification.
     * @param authorizationProvider the provider in charge of managing the authorizations.
     */
    public AuthenticatorImpl(AuthenticationProvider authenticationProvider, AuthorizationProvider authorizationProvider) {
        this.authenticationProvider = authenticationProvider;
        this.authorizationProvider = authorizationProvider;
        // The cache is created with ttl and flushing period set.
        authenticatedPrincipals = new ExpiringCache<Authentication>(SESSION_DURATION, FLUSH_PERIOD);
    }

    @Override
    public boolean authenticate(InitialContextToken contextToken) {
        // Decodes the GSSUP token into a user name and password token for Spring Security.
        Authentication initialAuth = fromInitialContext(contextToken);
        boolean result = false;

        // In order to improve performances a cache is used to store already authenticated users.
        // If the user is not yet in the cache then it is authenticated via the authenticationProvider.
        Authentication authentication = authenticatedPrincipals.get(initialAuth.getName());
        // A cached entry is reused only if the password sent now equals the cached one; a
        // different password sends the request back to the provider.
        if (authentication == null || !initialAuth.getCredentials().equals(authentication.getCredentials())) {
            try {
                authentication = authenticationProvider.authenticate(initialAuth);
                authenticatedPrincipals.put(authentication.getName(), authentication);
                // With the default thread-local strategy, authorize() reads this authentication
                // later on the same thread, so it must be set on both paths.
                SecurityContextHolder.getContext().setAuthentication(authentication);
                result = true;
            } catch (AuthenticationException e) {
                LOGGER.error("Failed to authenticate {}", initialAuth.getPrincipal(), e); //$NON-NLS-1$
            }
        } else {
            // The user has been authenticated earlier, there is no need to use again the provider.
            LOGGER.debug("Recovered user {} with permissions {}", authentication.getName(), authentication.getAuthorities()); //$NON-NLS-1$
            SecurityContextHolder.getContext().setAuthentication(authentication);
            result = true;
        }
        return result;
    }

    /** Reset the cache of authenticated users. */
    @Override
    public void resetCache() {
        // After clearing, the next authenticate call for every user goes back to the provider.
        authenticatedPrincipals.clear();
    }

    @Override
    public boolean authorize(String target, String operation) {
        LOGGER.debug("Authorize current user for {}/{}", target, operation); //$NON-NLS-1$
        // With no authorization provider, every target and operation is authorized.
        if (authorizationProvider == null) {
            return true;
        }
        // The security context should have been set earlier during the execution of authenticate.
        return authorizationProvider.isAuthorized(SecurityContextHolder.getContext().getAuthentication(), target, operation);
    }

    // --------------------------------------------------------------------------------------------------------
    // PRIVATE METHODS.

    private Authentication fromInitialContext(InitialContextToken contextToken) {
        // All three token fields are decoded as UTF-8; the target name is only logged and is not
        // part of the returned token.
        String principal = new String(contextToken.username, Constants.UTF8);
        String credentials = new String(contextToken.password, Constants.UTF8);
        String target = new String(contextToken.target_name, Constants.UTF8);
        LOGGER.debug("Received InitialContext user: {}, target: {}", principal, target);
        return new UsernamePasswordAuthenticationToken(principal, credentials);
    }
}
