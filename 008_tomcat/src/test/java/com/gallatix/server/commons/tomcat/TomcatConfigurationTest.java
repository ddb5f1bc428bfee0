/*
 * Tests TomcatConfiguration through its no-argument constructor and its Properties constructor,
 * fed from the tomcat.properties classpath resource. The success test pins every parsed connector,
 * SSL and deployment value. The failure tests edit the loaded properties first and expect a
 * ConfigurationException whose message names the bad key and its value. After each test, MBeans
 * matching the Server/Test name pattern are unregistered, so every test starts without beans left
 * by an earlier one.
 */
package com.gallatix.server.commons.tomcat;

import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.commons.properties.PropertiesLoader;

import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TomcatConfigurationTest
{
	/**
	 * Loaded fresh before each test, so removals and overrides made by one test do not leak into
	 * the next.
	 */
	private Properties props;

	@Before
	public void before() throws Exception
	{
		props = PropertiesLoader.getInstance().load("classpath:tomcat.properties");
	}
	
	@After
	public void after() throws Exception
	{
		final MBeanServer mbs = MBeanServerHelper.getInstance().getMBeanServer();
		// The pattern matches every SubType under the Test server id, and each match is
		// unregistered through the helper.
		final Set<ObjectInstance> beans = mbs.queryMBeans(new ObjectName("addc:Type=Server,Id=Test,SubType=*"), null);
		for (final ObjectInstance inst : beans)
		{
			MBeanServerHelper.getInstance().unregisterMBean(inst.getObjectName());
		}
	}

	@Test
	public void checkDefaultCtor() throws Exception
	{
		final TomcatConfiguration config = new TomcatConfiguration();
		Assert.assertNotNull(config);
	}

	@Test
	public void checkPropsCtor() throws Exception
	{
		final TomcatConfiguration config = new TomcatConfiguration(props);
		Assert.assertNotNull(config);
		
		Assert.assertEquals("Test", config.getServiceName());
		Assert.assertEquals("https", config.getScheme());

		// Numeric and boolean settings must come back parsed into typed values, for example 8192
		// as the int maximum header size.
		Assert.assertEquals(8192, config.getMaxHeaderSize());
		Assert.assertEquals(100, config.getAcceptCount());
		Assert.assertEquals(20000, config.getConnectionTimeout());
		Assert.assertEquals(25, config.getMaxThreads());
		Assert.assertTrue(config.isDisableUploadTimeout());
		Assert.assertTrue(config.isSecure());

		// SSL runs in server mode with client authentication offered but not required.
		Assert.assertNotNull(config.getSslConfig());
		Assert.assertTrue(config.getSslConfig().isSslEnabled());
		Assert.assertTrue(config.getSslConfig().isServer());
		Assert.assertTrue(config.getSslConfig().isClientAuthSupported());
		Assert.assertFalse(config.getSslConfig().isClientAuthRequired());

		Assert.assertEquals(8888, config.getPort());
		Assert.assertEquals("0.0.0.0", config.getBindAddress());
		Assert.assertEquals("helloworld.war", config.getWarFileName());
	}

	@Test
	public void checkMissingServiceName() throws Exception
	{
		// All four required keys are removed at once, and the single exception must name every
		// one, so validation gathers each missing key before throwing instead of stopping at the
		// first.
		props.remove("service.name");
		props.remove("http.port");
		props.remove("http.bind.address");
		props.remove("connector.scheme");
		try
		{
			new TomcatConfiguration(props);
			Assert.fail();
		}
		catch (ConfigurationException e)
		{
			// This is expected
			Assert.assertTrue(e.getMessage().contains("service.name"));
			Assert.assertTrue(e.getMessage().contains("http.port"));
			Assert.assertTrue(e.getMessage().contains("http.bind.address"));
			Assert.assertTrue(e.getMessage().contains("connector.scheme"));
		}
	}

	@Test
	public void checkBadPort1() throws Exception
	{
		// 80 parses as a number but breaks the rule that the HTTP port must be above 1024.
		props.setProperty("http.port", "80");
		try
		{
			new TomcatConfiguration(props);
			Assert.fail();
		}
		catch (ConfigurationException e)
		{
			// This is expected
			Assert.assertTrue(e.getMessage().contains("Property named http.port with value 80 is not > 1024"));
		}
	}

	@Test
	public void checkBadPort2() throws Exception
	{
		// A non-numeric port fails at parsing, which reports a different message from the range
		// check.
		props.setProperty("http.port", "sixty-five");
		try
		{
			new TomcatConfiguration(props);
			Assert.fail();
		}
		catch (ConfigurationException e)
		{
			// This is expected
			Assert.assertTrue(e.getMessage().contains("Property named http.port with value sixty-five could not be parsed"));
		}
	}

	@Test
	public void checkBadBindAddr() throws Exception
	{
		// Commas in place of dots, plus octets above 255, make this an invalid IPv4 address.
		props.setProperty("http.bind.address", "356,23,567,87");
		try
		{
			new TomcatConfiguration(props);
			Assert.fail();
		}
		catch (ConfigurationException e)
		{
			// This is expected
			Assert.assertTrue(e.getMessage().contains("roperty http.bind.address=356,23,567,87 is not a valid IPv4 address"));
		}
	}
}
