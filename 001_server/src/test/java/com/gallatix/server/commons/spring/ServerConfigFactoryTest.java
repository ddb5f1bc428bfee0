/*
 * Tests ServerConfigFactory, which resolves a ServerConfiguration by name through the context
 * registered with AppContextHelper. A known name yields a configuration whose service name is
 * "Test". An unknown name yields null without throwing. The serverConfig2 bean checks the factory
 * as used from applicationContext.xml. Every test builds its own context, and after closes it.
 */
package com.gallatix.server.commons.spring;

import com.gallatix.server.AppContextHelper;
import com.gallatix.server.commons.configuration.ServerConfiguration;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ServerConfigFactoryTest {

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
		ServerConfigFactory scf = new ServerConfigFactory("serverConfig");

		Assert.assertNotNull(scf);
		Assert.assertTrue(scf.isSingleton());
		Assert.assertEquals(ServerConfiguration.class, scf.getObjectType());

		ServerConfiguration config = scf.getObject();

		Assert.assertNotNull(config);
		Assert.assertEquals("Test", config.getServiceName());
	}

	@Test
	public void checkCtorBadName() throws Exception {
		ServerConfigFactory scf = new ServerConfigFactory("gobbledegook");

		// The type and singleton flag do not depend on whether the name resolves, so they match
		// the known-name case exactly.
		Assert.assertNotNull(scf);
		Assert.assertTrue(scf.isSingleton());
		Assert.assertEquals(ServerConfiguration.class, scf.getObjectType());

		ServerConfiguration config = scf.getObject();

		Assert.assertNull(config);
	}

	@Test
	public void checkFactory() throws Exception {
		// serverConfig2 must expose the same service name as serverConfig, showing the
		// factory-built bean carries the same configuration.
		ServerConfiguration config = context.getBean("serverConfig2", ServerConfiguration.class);

		Assert.assertNotNull(config);
		Assert.assertEquals("Test", config.getServiceName());
	}

}
