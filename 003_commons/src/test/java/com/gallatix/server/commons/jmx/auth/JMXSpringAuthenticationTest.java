/*
 * Checks that JMXSpringAuthentication turns a username and password array into a Subject, using a
 * MockAuthenticationProvider set up for user testUser. Each test replaces the provider's role list
 * before calling authenticate. The tests then check the principal name, the authentication error
 * the provider raises for an unknown user, and the SecurityException raised when the user holds
 * neither JMX role.
 */
package com.gallatix.server.commons.jmx.auth;

import com.gallatix.server.commons.security.MockAuthenticationProvider;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class JMXSpringAuthenticationTest {
	/**
	 * Passed to jmxAuth through setProvider, so role lists changed inside a test apply to the next
	 * authenticate call.
	 */
	private MockAuthenticationProvider provider;
	private JMXSpringAuthentication jmxAuth;
	
	
	@Before
	public void before() throws Exception {
		provider = new MockAuthenticationProvider();
		List<GrantedAuthority> roles = new ArrayList<GrantedAuthority>();
		roles.add(new SimpleGrantedAuthority("JmxMonitor"));
		roles.add(new SimpleGrantedAuthority("JmxAdmin"));
		// This two-role default is replaced in every test before authenticate is called.
		provider.setAuthorities(roles);
		provider.setUserName("testUser");
		// The role names come in the order admin, then monitor; a user needs at least one of them
		// to obtain a Subject.
		jmxAuth = new JMXSpringAuthentication("JmxAdmin", "JmxMonitor");
		jmxAuth.setProvider(provider);
	}
	
	@Test
	public void checkAuthenticateMonitor() throws Exception {		
		List<GrantedAuthority> roles = new ArrayList<GrantedAuthority>();
		roles.add(new SimpleGrantedAuthority("JmxMonitor"));
		provider.setAuthorities(roles);
		
		// Username first, then password; the mock provider compares only the username with
		// "testUser".
		String[] credentials = new String[] {"testUser", "password"};
		Subject subject = jmxAuth.authenticate(credentials);
		Assert.assertNotNull(subject);
		Assert.assertNotNull(subject);
		Set<Principal> principals = subject.getPrincipals();
		Assert.assertFalse(principals.isEmpty());
		// The first principal carries the name from the provider's Authentication, here the
		// configured userName.
		Assert.assertEquals("testUser", principals.toArray(new Principal[0])[0].getName());
	}
	
	@Test
	public void checkAuthenticateAdmin() throws Exception {		
		List<GrantedAuthority> roles = new ArrayList<GrantedAuthority>();
		roles.add(new SimpleGrantedAuthority("JmxAdmin"));
		provider.setAuthorities(roles);
		
		String[] credentials = new String[] {"testUser", "password"};
		Subject subject = jmxAuth.authenticate(credentials);
		Assert.assertNotNull(subject);
		Set<Principal> principals = subject.getPrincipals();
		Assert.assertFalse(principals.isEmpty());
		Assert.assertEquals("testUser", principals.toArray(new Principal[0])[0].getName());
	}
	
	@Test
	public void checkAuthenticateBoth() throws Exception {		
		List<GrantedAuthority> roles = new ArrayList<GrantedAuthority>();
		roles.add(new SimpleGrantedAuthority("JmxAdmin"));
		provider.setAuthorities(roles);
		
		String[] credentials = new String[] {"testUser", "password"};
		Subject subject = jmxAuth.authenticate(credentials);
		Assert.assertNotNull(subject);
		Assert.assertNotNull(subject);
		Set<Principal> principals = subject.getPrincipals();
		Assert.assertFalse(principals.isEmpty());
		Assert.assertEquals("testUser", principals.toArray(new Principal[0])[0].getName());
	}
	
	@Test
	public void checkAuthenticateNone() throws Exception {		
		List<GrantedAuthority> roles = new ArrayList<GrantedAuthority>();
		roles.add(new SimpleGrantedAuthority("JmxAdmin"));
		provider.setAuthorities(roles);
		
		// A name other than testUser makes the mock provider throw
		// InternalAuthenticationServiceException.
		String[] credentials = new String[] {"dingsbum", "password"};
		
		try {
			jmxAuth.authenticate(credentials);
			Assert.fail();
		}
		catch (AuthenticationException e) {
			// The failure reaches the caller as an AuthenticationException that still carries the
			// provider's message.
			Assert.assertEquals("Test message", e.getMessage());
		}
	}
	
	@Test
	public void checkAuthenticateAccessDenied() throws Exception {		
		List<GrantedAuthority> roles = new ArrayList<GrantedAuthority>();
		// The user authenticates, but neither authority is a configured JMX role.
		roles.add(new SimpleGrantedAuthority("Dingsbum"));
		roles.add(new SimpleGrantedAuthority("Thingamyjig"));
		provider.setAuthorities(roles);
		
		String[] credentials = new String[] {"testUser", "password"};
		
		try {
			jmxAuth.authenticate(credentials);
			Assert.fail();
		}
		catch (SecurityException e) {
			// Authentication succeeds here, so the refusal comes from the role check, and its
			// message names the user.
			Assert.assertEquals("Access denied: User testUser has no access rights.", e.getMessage());
		}
	}
	
}
