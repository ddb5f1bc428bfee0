/*
 * Tests ServerPropertiesFactory, which produces a Properties object drawn from JVM system
 * properties and, when given one, a ServerConfiguration. The no-argument constructor yields system
 * properties only. The configuration constructor adds service.name. The "serverProperties" bean
 * from applicationContext.xml also holds further configured entries.
 */
package com.gallatix.server.commons.spring;

import com.gallatix.server.AppContextHelper;
import com.gallatix.server.commons.configuration.ServerConfiguration;

import java.util.Properties;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ServerPropertiesFactoryTest {

	private AbstractApplicationContext context;

	@Before
	public void before() throws Exception {
		context = new ClassPathXmlApplicationContext("classpath:applicationContext.xml");
		AppContextHelper.getInstance().setAppContext(context);
	}

	@After
	public void after() throws Exception {
		context.close();
	}

	@Test
	public void checkCtor() throws Exception {
		ServerPropertiesFactory factory = new ServerPropertiesFactory();
		Assert.assertNotNull(factory);
		Assert.assertTrue(factory.isSingleton());
		Assert.assertEquals(Properties.class, factory.getObjectType());
		
		Properties p = factory.getObject();
		
		Assert.assertNotNull(p);
		// Without a configuration, only system properties such as user.dir appear, and
		// service.name is absent.
		Assert.assertTrue(p.containsKey("user.dir"));
		Assert.assertFalse(p.containsKey("service.name"));
	}

	@Test
	public void checkConfigCtor() throws Exception {
		ServerConfiguration config = context.getBean("serverConfig", ServerConfiguration.class);	
		ServerPropertiesFactory factory = new ServerPropertiesFactory(config);
		
		Assert.assertNotNull(factory);
		Assert.assertTrue(factory.isSingleton());
		Assert.assertEquals(Properties.class, factory.getObjectType());
		
		Properties p = factory.getObject();
		
		Assert.assertNotNull(p);
		// With a configuration, service.name takes the configuration's "Test" value while system
		// properties stay present, so both sources end up in one Properties object.
		Assert.assertEquals("Test", p.getProperty("service.name"));
		Assert.assertTrue(p.containsKey("user.dir"));
	}

	@Test
	public void checkfactory() throws Exception {
		Properties p = context.getBean("serverProperties", Properties.class);
		
		Assert.assertNotNull(p);
		Assert.assertEquals("Test", p.getProperty("service.name"));
		// Beyond service.name and system properties, the configured bean must also carry the
		// prop.* and pass.word entries, which neither constructor test checks.
		Assert.assertEquals("one", p.getProperty("prop.one"));
		Assert.assertEquals("four", p.getProperty("prop.four"));
		Assert.assertEquals("PASSWORD_PLACEHOLDER", p.getProperty("pass.word"));
		Assert.assertTrue(p.containsKey("user.dir"));
		Assert.assertTrue(p.containsKey("java.version"));
	}

}
