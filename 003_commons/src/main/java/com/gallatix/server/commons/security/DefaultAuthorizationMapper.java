/*
 * Passes authorities through unchanged: map copies the given ones into a new list and logs them
 * with the user name, and checkAuthorization accepts every target and operation.
 */
package com.gallatix.server.commons.security;

import com.gallatix.commons.annotation.CoberturaIgnore;

import java.security.AccessControlException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AuthorizationServiceException;
import org.springframework.security.core.GrantedAuthority;

/**
 * A default authorization mapper that keeps the given authorities unchanged.
 * 
 */
public class DefaultAuthorizationMapper implements AuthorizationMapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultAuthorizationMapper.class);

    @Override
    public Collection<GrantedAuthority> map(Collection<? extends GrantedAuthority> authorities, String username) throws AuthorizationServiceException {
        // A fresh list keeps the input order and duplicates, and changes to the result leave the
        // caller's collection alone; a null collection makes addAll throw NullPointerException.
        List<GrantedAuthority> newAuthorities = new LinkedList<GrantedAuthority>();
        newAuthorities.addAll(authorities);
        LOGGER.info("Permissions for user {}: {}", username, newAuthorities);//$NON-NLS-1$
        return newAuthorities;
    }

    /**
     * The empty body never throws, so every check passes.
     */
    @Override
    @CoberturaIgnore
    public void checkAuthorization(String target, String permission) throws AccessControlException {
    }
}
