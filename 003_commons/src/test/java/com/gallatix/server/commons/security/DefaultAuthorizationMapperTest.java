/*
 * Checks that DefaultAuthorizationMapper returns the given authorities unchanged.
 */
package com.gallatix.server.commons.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class DefaultAuthorizationMapperTest {
	
	@Test
	public void checkMapping() throws Exception {
		List<GrantedAuthority> roles = new ArrayList<GrantedAuthority>();
		roles.add(new SimpleGrantedAuthority("Humpty"));
		roles.add(new SimpleGrantedAuthority("Dumpty"));
		roles.add(new SimpleGrantedAuthority("Wall"));
		
		AuthorizationMapper mapper = new DefaultAuthorizationMapper();
		Assert.assertNotNull(mapper);
		
		// A null second argument is accepted.
		Collection<GrantedAuthority> mapped = mapper.map(roles, null);
		// The array comparison checks order as well as content, so all three authorities must come
		// back in the same sequence.
		Assert.assertArrayEquals(roles.toArray(new GrantedAuthority[0]), mapped.toArray(new GrantedAuthority[0]));
	}
	
}
