/*
 * Builds the authentication chain from the users file, wraps it in a provider that demands
 * JmxAdmin, and checks both outcomes. A user holding the role gets back all its authorities; one
 * who authenticates without it is refused with a message naming the missing role.
 */
package com.gallatix.server.commons.security;

import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * Authenticates the users of users.properties against a required role.
 */
public class ServerAuthenticationProviderTest {

	@Test
	public void checkRequiredRoles() throws Exception {
		FileUserDetailsService users = new FileUserDetailsService();
		// Loads the users before any authentication; destroy in finally releases them even when an
		// assertion fails.
		users.afterPropertiesSet();
		UserPropsAuthenticationProvider wrapped = new UserPropsAuthenticationProvider();
		wrapped.setUserDetailsService(users);
		ServerAuthenticationProvider provider = new ServerAuthenticationProvider(wrapped);
		provider.setRequiredRoles(List.of("JmxAdmin"));
		try {
			Assert.assertEquals(Set.of("gadmin", "JmxAdmin"), AuthorityUtils.authorityListToSet(
					provider.authenticate(new UsernamePasswordAuthenticationToken("admin", "admin")).getAuthorities()));
			provider.authenticate(new UsernamePasswordAuthenticationToken("monitor", "monitor"));
			Assert.fail();
		} catch (InternalAuthenticationServiceException e) {
			Assert.assertEquals("User monitor is missing the required permissions [JmxAdmin]", e.getMessage());
		} finally {
			users.destroy();
		}
	}
}
