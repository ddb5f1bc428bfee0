/*
 * Checks that ContextHook, run as its own thread, closes the application context it is given: the
 * context is active before start and inactive once the thread has finished.
 */
package com.gallatix.server.commons.spring;

import com.gallatix.server.AppContextHelper;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ContextHookTest {

	private AbstractApplicationContext context;

	@Before
	public void before() throws Exception {
		// Separate config file, as ContextHook closes the context
		context = new ClassPathXmlApplicationContext("classpath:applicationContext2.xml");
		AppContextHelper.getInstance().setAppContext(context);
	}

	@After
	public void after() throws Exception {
		context.close();
	}

	@Test
	public void checkRun() throws Exception {
		ContextHook hook = new ContextHook(context);
		Assert.assertTrue(context.isActive());
		hook.start();
		// join blocks until the hook's run completes, so the next assertion sees the closed
		// context instead of racing the thread.
		hook.join();
		Assert.assertFalse(context.isActive());
	}
}
