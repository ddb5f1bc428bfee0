package com.gallatix.server.commons.spring;

import com.gallatix.commons.alerts.Notifier;
import com.gallatix.server.commons.configuration.ServerConfiguration;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class NotifierFactoryBeanTest {

	private AbstractApplicationContext context;
	
	/**
	 * No AppContextHelper registration is done here, since the configuration is passed straight
	 * into the factory.
	 */
	@Before
	public void before() throws Exception {
		context = new ClassPathXmlApplicationContext("classpath:applicationContext.xml");
	}

	@After
	public void after() throws Exception {
		context.close();
	}
	
	@Test
	public void checkCtor() throws Exception {
		ServerConfiguration config = context.getBean("serverConfig", ServerConfiguration.class);
		
		NotifierFactoryBean notFactory = new NotifierFactoryBean(config);	
		
		Assert.assertNotNull(notFactory);
		Assert.assertTrue(notFactory.isSingleton());
		Assert.assertEquals(Notifier.class, notFactory.getObjectType());
		
		Notifier not = notFactory.getObject();

		Assert.assertNotNull(not);
		// The application id is expected to come from the service name in the server
		// configuration.
		Assert.assertEquals("Test", not.getApplicationId());
	}
	
	@Test
	public void checkFactory() throws Exception {
		// This checks the same factory as declared in the XML, which should produce the same
		// application id.
		Notifier not = context.getBean("notifier", Notifier.class);

		Assert.assertNotNull(not);
		Assert.assertEquals("Test", not.getApplicationId());
	}
}
