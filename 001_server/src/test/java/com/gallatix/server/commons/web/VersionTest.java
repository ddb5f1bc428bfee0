/*
 * Checks that Version.getVersion reports the fixed version string "1.2.3".
 */
package com.gallatix.server.commons.web;

import org.junit.Assert;
import org.junit.Test;

public class VersionTest {

	@Test
	public void checkVer() throws Exception {
		Assert.assertEquals("1.2.3", Version.getVersion());
	}
}
