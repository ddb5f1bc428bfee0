/*
 * Grants a request only when its target and operation equal the configured ones exactly and the
 * caller's authorities include every configured role. With no target or operation set, nothing is
 * granted; with an empty role list, any non-null authentication passes the role check.
 */
package com.gallatix.server.commons.security;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

/**
 * An authorization provider for tests: it grants the one target and operation set, to holders of
 * all the roles set.
 */
public class MockAuthorizationProvider implements AuthorizationProvider {
    private String target;
    private String operation;
    private List<GrantedAuthority> roles = new ArrayList<>();

    @Override
    public boolean isAuthorized(Authentication authentication, String target, String operation) {
        return target != null && target.equals(this.target) && operation != null && operation.equals(this.operation)
                && authentication != null && authentication.getAuthorities().containsAll(roles);
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * Keeps the given list itself, so later changes to that list change the check.
     */
    public void setRoles(List<GrantedAuthority> roles) {
        this.roles = roles;
    }
}
