/*
 * Tests H2AppLifecycleBean against a database manager taken from a Spring context built from
 * h2Database.xml. Each test starts with a manager that setup has already started. Teardown closes
 * the context, stops the database, clears the shared context helper, deletes target/h2 and
 * unregisters the MBeans left behind.
 */
package com.gallatix.server.commons.dao;

import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.server.AppContextHelper;

import java.io.File;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Tests for H2AppLifecycleBean class.
 * 
 */
public class H2AppLifecycleBeanTest
{
	/** context. */
	private AbstractApplicationContext context;
	
	/** H2DatabaseManager. */
	private H2DatabaseManager manager;
	
	/**
	 * Setup.
	 * 
	 * @throws Exception on error.
	 */
	@Before
    public void before() throws Exception
	{
		// Create app context.
		context = new ClassPathXmlApplicationContext("classpath:h2Database.xml");
		AppContextHelper.getInstance().setAppContext(context);
		manager = context.getBean("database", H2DatabaseManager.class);
		// Starts the database, so checkShutdown can assert the manager is running before it calls
		// the shutdown.
		manager.checkDatabase();
	}
	
    /** 
     * Teardown.
     * 
     * @throws Exception on error.
     */
    @After
    public void after() throws Exception
    {
		// Close app context.
		context.close();
		// Stops the manager explicitly after the context is closed, so the database is stopped
		// before its directory is deleted, even in tests that never call contextShutdown.
		manager.stopDatabase();
		
		// Clears the singleton so later tests do not reach this closed context.
		AppContextHelper.getInstance().setAppContext(null);
		
		// Remove files
		FileUtils.deleteDirectory(new File("target/h2"));
		
		// Unregister created mbeans.
    	MBeanServer mbs = MBeanServerHelper.getInstance().getMBeanServer();
		// SubType=* matches every MBean registered under this server id, whatever its subtype.
		Set<ObjectInstance> beans = mbs.queryMBeans(new ObjectName("addc:Type=Server,Id=Isis,SubType=*"), null);
		for (ObjectInstance inst : beans)
		{
			MBeanServerHelper.getInstance().unregisterMBean(inst.getObjectName());
		}
    }

    /** 
     * Check constructing works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkCtor() throws Exception
    {
    	H2AppLifecycleBean listener = new H2AppLifecycleBean(manager);
    	Assert.assertNotNull(listener);
    	Assert.assertEquals(manager, listener.getDatabaseManager());
    }
    
    /** 
     * Check shutdown works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkShutdown() throws Exception
    {
    	H2AppLifecycleBean listener = new H2AppLifecycleBean(manager);
    	
    	Assert.assertFalse(manager.isStopped());
    	// contextShutdown must stop the very manager the listener was built with.
    	listener.contextShutdown();
    	Assert.assertTrue(manager.isStopped());
    }
}
