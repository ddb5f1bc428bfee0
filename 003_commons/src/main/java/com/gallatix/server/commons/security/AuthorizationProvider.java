package com.gallatix.server.commons.security;

import org.springframework.security.core.Authentication;

/**
 * Provides the means to control if a user has the authorisation to proceed with a given operation.
 * Resources have ids and the operations are string but not enums so they can be managed a runtime
 * rather than fixed at compilation time.
 * 
 */
public interface AuthorizationProvider {
    
    /**
     * Decides whether this authentication may perform the named operation on the named target.
     */
    boolean isAuthorized(Authentication authentication, String target, String operation);
}
