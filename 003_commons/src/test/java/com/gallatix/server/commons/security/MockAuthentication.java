/*
 * A fixed Spring Authentication for tests that holds a name, an authority list and an
 * authenticated flag. MockAuthenticationProvider returns it after a name match, and
 * AuthorizationProviderTest builds it directly.
 */
package com.gallatix.server.commons.security;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

public class MockAuthentication implements Authentication {
	private static final long serialVersionUID = -1952988033377262234L;

	private boolean authenticated;
	
	private List<GrantedAuthority> authorities;
	
	private String userName;
	
	
	public MockAuthentication(boolean authenticated, List<GrantedAuthority> authorities, String userName) {
		this.authenticated = authenticated;
		// Stored by reference, so later changes to the caller's list show through getAuthorities.
		this.authorities = authorities;
		this.userName = userName;
	}
	
	@Override
	public String getName() {
		return userName;
	}
	
	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return authorities;
	}
	
	public Object getCredentials() {
		// No credentials are kept, so this is always null.
		return null;
	}
	
	public Object getDetails() {
		// Details and principal both return the user name.
		return userName;
	}
	
	public Object getPrincipal() {
		return userName;
	}
	
	public boolean isAuthenticated() {
		return authenticated;
	}
	
	public void setAuthenticated(boolean isAuthenticated) throws IllegalArgumentException {
		// Takes either value and never throws.
		authenticated = isAuthenticated;
	}

}
