/*
 * Checks two ways GssUpProviderImpl finds credentials. One is a classpath file with an entry for a
 * given target and a fallback for other targets. The other is credentials set statically for the
 * caller and handed on to any target.
 */
package com.gallatix.commons.security.gssup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.omg.GSSUP.InitialContextToken;

/**
 * Tests the three ways {@link GssUpProviderImpl} finds the credentials of outgoing calls.
 */
public class GssUpProviderImplTest {

	private static String text(final byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Test
	public void checkFilePerTarget() throws Exception {
		GssUpProviderImpl provider = new GssUpProviderImpl("classpath:gssup.xml", "Ctx");
		InitialContextToken billing = provider.getCredentials("Billing");
		assertEquals("biller", text(billing.username));
		assertEquals("sa123", text(billing.password));
		// The token's target name comes from the constructor's second argument, not from the file.
		assertEquals("Ctx", text(billing.target_name));
		assertEquals("anyone", text(provider.getCredentials("Other").username));
	}

	@Test
	public void checkPropagation() {
		GssUpProviderImpl provider = new GssUpProviderImpl("Ctx");
		// With no file and no caller credentials set yet, no token is returned.
		assertNull(provider.getCredentials("Billing"));
		GssUpProviderImpl.setCallerCredentials(new InitialContextToken("caller".getBytes(), "pw".getBytes(), new byte[0]));
		try {
			assertEquals("caller", text(provider.getCredentials("Billing").username));
		} finally {
			// Reset in finally so the static credentials do not carry over into other tests.
			GssUpProviderImpl.setCallerCredentials(null);
		}
	}
}
