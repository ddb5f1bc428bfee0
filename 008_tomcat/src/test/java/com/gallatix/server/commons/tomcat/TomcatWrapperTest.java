/*
 * Integration tests that start and stop TomcatWrapper, which runs on a worker thread while the
 * test waits on the latch held by its status. Class setup points catalina.base at target, copies
 * helloworld.war into target/webapps, selects JuliLog4jEventFactory as the Log4j 2 event factory
 * and routes java.util.logging through SLF4J. Class teardown undoes each of these steps. After
 * each test the wrapper is destroyed if it is still started, target/config is removed, and every
 * MBean in the addc domain is unregistered.
 */
package com.gallatix.server.commons.tomcat;

import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.server.commons.ServiceStatus;

import java.io.File;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.bridge.SLF4JBridgeHandler;

public class TomcatWrapperTest
{
	private TomcatConfiguration config;
	/**
	 * Package-private and read both by the anonymous Runnable and by after(), so each test must
	 * assign it before after() runs.
	 */
	TomcatWrapper wrapper;

	@BeforeClass
	public static void beforeClass() throws Exception
	{
		System.setProperty("catalina.base", "./target");
		
		final File dir = new File("target/webapps");
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		final File src = new File("src/test/resources/helloworld.war");
		FileUtils.copyFileToDirectory(src, dir);

		
		Class.forName("org.slf4j.bridge.SLF4JBridgeHandler");
		System.setProperty("log4j2.logEventFactory", "com.gallatix.server.commons.tomcat.JuliLog4jEventFactory");
		// Resetting the JUL LogManager and removing the root handlers before installing the bridge
		// keeps records from also reaching the default console handler.
		LogManager.getLogManager().reset();
		SLF4JBridgeHandler.removeHandlersForRootLogger();
		SLF4JBridgeHandler.install();
		Logger.getGlobal().setLevel(Level.INFO);
	}

	@AfterClass
	public static void afterClass() throws Exception
	{
		final File dir = new File("target/webapps");
		FileUtils.deleteDirectory(dir);
		System.getProperties().remove("catalina.base");
		System.getProperties().remove("log4j2.logEventFactory");
		SLF4JBridgeHandler.uninstall();
	}

	@After
	public void after() throws Exception
	{
		// Only a wrapper that is still started is destroyed here; tests that already stopped their
		// wrapper are left alone.
		if (wrapper.getStatus().getStatus() == ServiceStatus.STARTED)
		{
			wrapper.destroy();
		}
		
		final File dir = new File("target/config");
		FileUtils.deleteDirectory(dir);

		final MBeanServer mbs = MBeanServerHelper.getInstance().getMBeanServer();
		final Set<ObjectInstance> beans = mbs.queryMBeans(new ObjectName("addc:*"), null);
		for (final ObjectInstance inst : beans)
		{
			final ObjectName name = inst.getObjectName();
			try
			{
				// Failures are printed rather than rethrown, so one failed unregister neither
				// stops the loop nor fails the test.
				mbs.unregisterMBean(name);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Test
	public void checkCtor() throws Exception
	{
		this.config = new TomcatConfiguration();
		
		this.wrapper = new TomcatWrapper(this.config);
		Assert.assertNotNull(this.wrapper);
		
		Assert.assertEquals(ServiceStatus.STOPPED, this.wrapper.getStatus().getStatus());
	}

	@Test
	public void checkRun1() throws Exception
	{
		this.config = new TomcatConfiguration();
		
		this.wrapper = new TomcatWrapper(this.config);
		Assert.assertNotNull(this.wrapper);
		Assert.assertEquals(ServiceStatus.STOPPED, this.wrapper.getStatus().getStatus());

		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				// run() executes on its own thread; the join after destroy() below shows that run
				// returns once the wrapper is destroyed.
				TomcatWrapperTest.this.wrapper.run();
			}
		});
		// The latch holds one before run starts, and waitForMe blocks this thread until the count
		// reaches zero, which the next assertion checks.
		Assert.assertEquals(1, this.wrapper.getStatus().getLatch().getCount());

		thread.start();
		this.wrapper.getStatus().waitForMe();
		Assert.assertEquals(0, this.wrapper.getStatus().getLatch().getCount());
		
		this.wrapper.destroy();
		thread.join();
		Assert.assertEquals(ServiceStatus.STOPPED, this.wrapper.getStatus().getStatus());
		
		// A second destroy on an already stopped wrapper must leave the status at STOPPED.
		this.wrapper.destroy();
		Assert.assertEquals(ServiceStatus.STOPPED, this.wrapper.getStatus().getStatus());
	}

	@Test
	public void checkRun2() throws Exception
	{
		// An empty context.xml is created under target/config before the wrapper starts, and
		// after() deletes that directory again.
		final File dir = new File("target/config");
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		final File f = new File(dir, "context.xml");
		f.createNewFile();
		
		final Properties props = PropertiesLoader.getInstance().load("classpath:tomcat.properties");
		// These overrides turn the HTTPS connector from the shared properties file into plain HTTP
		// with SSL disabled.
		props.setProperty("connector.scheme", "http");
		props.setProperty("connector.secure", "false");
		props.setProperty("ssl.enabled", "false");
		
		this.config = new TomcatConfiguration(props);
		
		this.wrapper = new TomcatWrapper(this.config);
		Assert.assertNotNull(wrapper);

		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				TomcatWrapperTest.this.wrapper.run();
			}
		});
		Assert.assertEquals(1, this.wrapper.getStatus().getLatch().getCount());

		thread.start();
		this.wrapper.getStatus().waitForMe();
		Assert.assertEquals(0, this.wrapper.getStatus().getLatch().getCount());

		this.wrapper.destroy();
		thread.join();
	}
}
