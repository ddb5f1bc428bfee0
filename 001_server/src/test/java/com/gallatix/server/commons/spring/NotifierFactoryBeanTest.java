/*
 * Tests NotifierFactoryBean, which builds a Notifier from a ServerConfiguration. Both a directly
 * constructed factory and the "notifier" bean from applicationContext.xml must give a notifier
 * with application id "Test". This test never registers the context with AppContextHelper, because
 * the factory receives its configuration as a constructor argument.
 */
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
		// The serverConfig bean supplies the configuration, and its "Test" value is expected to
		// surface as the notifier's application id.
		ServerConfiguration config = context.getBean("serverConfig", ServerConfiguration.class);
		
		NotifierFactoryBean notifierFactory = new NotifierFactoryBean(config);	
		
		Assert.assertNotNull(notifierFactory);
		Assert.assertTrue(notifierFactory.isSingleton());
		Assert.assertEquals(Notifier.class, notifierFactory.getObjectType());
		
		Notifier notifier = notifierFactory.getObject();

		Assert.assertNotNull(notifier);
		Assert.assertEquals("Test", notifier.getApplicationId());
	}
	
	@Test
	public void checkFactory() throws Exception {
		Notifier notifier = context.getBean("notifier", Notifier.class);

		Assert.assertNotNull(notifier);
		Assert.assertEquals("Test", notifier.getApplicationId());
	}
}
