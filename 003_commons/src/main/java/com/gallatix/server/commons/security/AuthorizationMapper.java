package com.gallatix.server.commons.security;

import java.security.AccessControlException;
import java.util.Collection;

import org.springframework.security.access.AuthorizationServiceException;
import org.springframework.security.core.GrantedAuthority;

/**
 * The authorization maps intervene before authorization is performed, this is where a user principal is replaced with
 * a determined set of {@link GrantedAuthority} (or simply roles). This is usefull if you want to use and existing
 * authentication framework that would probably provide an empty set of authorities.
 * 
 */
public interface AuthorizationMapper {
    
    /**
     * Method called with an existing set of authorities and the user principal name for which one the set of authorities to return
     * before performing actual authorization.
     * @param authorities the set of authorities.
     * @param username the username of the user for which the set of authorities need to be replaced or overriden.
     * @return the set of authorities that should be used for authorization purpose. 
     * @throws AuthorizationServiceException if there are any errors.
     */
    Collection<GrantedAuthority> map(Collection<? extends GrantedAuthority> authorities, String username) throws AuthorizationServiceException;
    
    /**
     * Check the authorization of the current user for the given target object and operation.
     * @param target the name of target object in the security context.
     * @param operation the name of operation for which the authorization to perform.
     * @throws AccessControlException if access to the resource is denied.
     */
    void checkAuthorization(String target, String operation)  throws AccessControlException;
}
