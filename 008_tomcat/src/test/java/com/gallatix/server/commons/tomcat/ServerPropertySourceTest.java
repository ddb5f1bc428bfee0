package com.gallatix.server.commons.tomcat;

import org.junit.Assert;
import org.junit.Test;

/**
 * The expected values come from the test classpath, so this test fails if those resources change.
 */
public class ServerPropertySourceTest
{

	@Test
	public void checkCtor() throws Exception
	{
		final ServerPropertySource psource = new ServerPropertySource();
		Assert.assertNotNull(psource);
		
		Assert.assertEquals("Test", psource.getProperty("service.name"));
		Assert.assertEquals("0.0.0.0", psource.getProperty("http.bind.address"));
		Assert.assertEquals("8888", psource.getProperty("http.port"));
	}

}
