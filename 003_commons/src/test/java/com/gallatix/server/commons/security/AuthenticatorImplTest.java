/*
 * Checks that AuthenticatorImpl authenticates a GSSUP InitialContextToken through a
 * MockAuthenticationProvider and then answers authorize calls. Authentication stores its result in
 * Spring's SecurityContextHolder, and the tests read it back from there. Built without an
 * authorization provider, authorize allows everything. Built with a MockAuthorizationProvider, it
 * allows only the configured target and operation pair.
 */
package com.gallatix.server.commons.security;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.omg.GSSUP.InitialContextToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class AuthenticatorImplTest {
	private MockAuthenticationProvider provider;
	/**
	 * Kept as a field so that checkAuthorization can hand these same two roles to the
	 * authorization mock.
	 */
	private List<GrantedAuthority> roles;
	
	
	@Before
	public void before() throws Exception {
		provider = new MockAuthenticationProvider();
		roles = new ArrayList<GrantedAuthority>();
		roles.add(new SimpleGrantedAuthority("ROLE1"));
		roles.add(new SimpleGrantedAuthority("ROLE2"));
		provider.setAuthorities(roles);
		provider.setUserName("testUser");
	}
	
	@Test
	public void checkAuthenticationBothPaths1() throws Exception {
		AuthenticatorImpl auth = new AuthenticatorImpl(provider);
		Assert.assertNotNull(auth);
		
		// The token carries username, password and target name as byte arrays; only the username
		// has to match the mock provider.
		InitialContextToken token = new InitialContextToken("testUser".getBytes(), "password".getBytes(), "target".getBytes());
		Assert.assertTrue(auth.authenticate(token));
		
		// Now look into the Authentication, whether AuthenticatorImpl did put
		// the correct values into the context:
		Authentication authToken = SecurityContextHolder.getContext().getAuthentication();
		// After a successful authenticate, the security context holds the provider's result, so
		// its name and authorities come from the mock.
		Assert.assertNotNull(authToken);
		Assert.assertEquals("testUser", authToken.getName());
		Assert.assertFalse(authToken.getAuthorities().isEmpty());
		
		// A second call, made while the context already holds an Authentication, must also return
		// true.
		Assert.assertTrue(auth.authenticate(token));
	}
	
	@Test
	public void checkAuthenticationBothPaths2() throws Exception {
		MockAuthorizationProvider authProv = new MockAuthorizationProvider();
		// Passing an authorization provider must leave authentication results unchanged.
		AuthenticatorImpl auth = new AuthenticatorImpl(provider, authProv);
		Assert.assertNotNull(auth);
		
		InitialContextToken token = new InitialContextToken("testUser".getBytes(), "password".getBytes(), "target".getBytes());
		Assert.assertTrue(auth.authenticate(token));
		
		// Now look into the Authentication, whether AuthenticatorImpl did put
		// the correct values into the context:
		Authentication authToken = SecurityContextHolder.getContext().getAuthentication();
		Assert.assertNotNull(authToken);
		Assert.assertEquals("testUser", authToken.getName());
		Assert.assertFalse(authToken.getAuthorities().isEmpty());
		
		Assert.assertTrue(auth.authenticate(token));
	}
	
	@Test
	public void checkAuthorizationNoProvider() throws Exception {
		AuthenticatorImpl auth = new AuthenticatorImpl(provider);
		Assert.assertNotNull(auth);
		
		InitialContextToken token = new InitialContextToken("testUser".getBytes(), "password".getBytes(), "target".getBytes());
		Assert.assertTrue(auth.authenticate(token));
		// Without an authorization provider, every target and operation pair is allowed, as both
		// calls show.
		Assert.assertTrue(auth.authorize("target", "operation"));
		Assert.assertTrue(auth.authorize("anything", "anywhere"));
	}
	
	@Test
	public void checkAuthorization() throws Exception {
		MockAuthorizationProvider authProv = new MockAuthorizationProvider();
		// The mock is set to one operation and target pair and to the same roles the authenticated
		// user holds.
		authProv.setOperation("operation");
		authProv.setTarget("target");
		authProv.setRoles(roles);
		
		AuthenticatorImpl auth = new AuthenticatorImpl(provider, authProv);
		Assert.assertNotNull(auth);
		
		InitialContextToken token = new InitialContextToken("testUser".getBytes(), "password".getBytes(), "target".getBytes());
		Assert.assertTrue(auth.authenticate(token));
		
		// Now look into the Authentication, whether AuthenticatorImpl did put
		// the correct values into the context:
		Authentication authToken = SecurityContextHolder.getContext().getAuthentication();
		Assert.assertNotNull(authToken);
		Assert.assertEquals("testUser", authToken.getName());
		Assert.assertFalse(authToken.getAuthorities().isEmpty());
		
		Assert.assertTrue(auth.authorize("target", "operation"));
		// A pair other than the configured one is refused.
		Assert.assertFalse(auth.authorize("anything", "anywhere"));
	}
}
