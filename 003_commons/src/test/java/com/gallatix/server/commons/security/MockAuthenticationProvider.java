/*
 * A Spring AuthenticationProvider for tests that accepts exactly one configured user name and
 * returns a MockAuthentication with the configured authorities. Any other name fails with a fixed
 * message. Callers must set the user name and authorities before authenticating.
 */
package com.gallatix.server.commons.security;

import java.util.List;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;

public class MockAuthenticationProvider implements AuthenticationProvider {
	private String userName;
	private List<GrantedAuthority> authorities;
		
	
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		// Only the name is compared, and the credentials are never read; if setUserName was never
		// called, equals(null) is false and every call throws.
		if (authentication.getName().equals(userName)) {
			return new MockAuthentication(true, authorities, userName);
		}
		else {
			// InternalAuthenticationServiceException is an AuthenticationException, so callers
			// that catch that type see "Test message".
			throw new InternalAuthenticationServiceException("Test message");
		}
	}
	
	public boolean supports(Class<?> authentication) {
		// Returns true for every Authentication type.
		return true;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setAuthorities(List<GrantedAuthority> authorities) {
		// Stored by reference and handed to every MockAuthentication this provider returns.
		this.authorities = authorities;
	}
	
}
