/*
 * Exercises MessageSourceFactory, which is built from a bean name and yields a
 * ReloadableResourceBundleMessageSource through the context registered with AppContextHelper. It
 * checks a known name, a misspelled name, and the factory as wired into applicationContext.xml.
 * Each test gets a fresh context in before, and after closes it.
 */
package com.gallatix.server.commons.spring;

import com.gallatix.server.AppContextHelper;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class MessageSourceFactoryTest {

	private AbstractApplicationContext context;

	@Before
	public void before() throws Exception {
		context = new ClassPathXmlApplicationContext("classpath:applicationContext.xml");
		// Registered so the factory under test can reach this context through AppContextHelper
		// when getObject runs.
		AppContextHelper.getInstance().setAppContext(context);
	}

	@After
	public void after() throws Exception {
		context.close();
	}

	@Test
	public void checkCtor() throws Exception {
		MessageSourceFactory msf = new MessageSourceFactory("messageSource");

		Assert.assertNotNull(msf);
		Assert.assertTrue(msf.isSingleton());
		Assert.assertEquals(ReloadableResourceBundleMessageSource.class, msf.getObjectType());

		ReloadableResourceBundleMessageSource msg = msf.getObject();

		Assert.assertNotNull(msg);
	}

	@Test
	public void checkCtorBadName() throws Exception {
		MessageSourceFactory msf = new MessageSourceFactory("missigeSource");

		Assert.assertNotNull(msf);
		Assert.assertTrue(msf.isSingleton());
		Assert.assertEquals(ReloadableResourceBundleMessageSource.class, msf.getObjectType());

		// A name that does not resolve does not throw; the type and singleton flag stay the same,
		// and only getObject reflects the miss by returning null.
		ReloadableResourceBundleMessageSource msg = msf.getObject();

		Assert.assertNull(msg);
	}

	@Test
	public void checkFactory() throws Exception {
		// Fetches messageSource2 straight from the context, which covers the configured-bean path
		// instead of direct construction.
		ReloadableResourceBundleMessageSource msg = context.getBean("messageSource2", ReloadableResourceBundleMessageSource.class);
		Assert.assertNotNull(msg);
	}
}
