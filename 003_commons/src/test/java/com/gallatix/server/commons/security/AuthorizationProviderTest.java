/*
 * Checks DefaultAuthorizationProvider decisions against rules loaded from Authorization1.xml. Two
 * authenticated mock users are used: a client and a server. Each test asks whether a user may call
 * a named operation on a named target. Each user is allowed the call the other is refused.
 */
package com.gallatix.server.commons.security;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class AuthorizationProviderTest {
	private static AuthorizationProvider provider;
	private Authentication client;
	private Authentication server;
	
	
	@BeforeClass
	public static void beforeClass() throws Exception {
		provider = new DefaultAuthorizationProvider("classpath:Authorization1.xml");
	}
	
	@Before
	public void before() throws Exception {
		List<GrantedAuthority> auths = new ArrayList<GrantedAuthority>();
		auths.add(new SimpleGrantedAuthority("write"));
		auths.add(new SimpleGrantedAuthority("wander-off"));
		auths.add(new SimpleGrantedAuthority("take-a-pee"));
		// An authenticated client holding write, plus two authorities the server also holds.
		client = new MockAuthentication(true, auths, "client");
		
		List<GrantedAuthority> auths2 = new ArrayList<GrantedAuthority>();
		auths2.add(new SimpleGrantedAuthority("session"));
		auths2.add(new SimpleGrantedAuthority("wander-off"));
		auths2.add(new SimpleGrantedAuthority("take-a-pee"));
		// Differs from the client only by having session instead of write, and by its name.
		server = new MockAuthentication(true, auths2, "server");
	}
	
	@Test
	public void testOk() throws Exception {
		// The server may close ChainWriter, and the client may open a session on Notary.
		Assert.assertTrue(provider.isAuthorized(server, "ChainWriter", "close"));
		Assert.assertTrue(provider.isAuthorized(client, "Notary", "openSession"));
	}
	
	@Test
	public void testFail() throws Exception {
		// Swapping the users turns both decisions into refusals.
		Assert.assertFalse(provider.isAuthorized(client, "ChainWriter", "close"));
		Assert.assertFalse(provider.isAuthorized(server, "Notary", "openSession"));
	}
	
}
