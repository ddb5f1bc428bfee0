package com.gallatix.server.commons.dao;

import com.gallatix.commons.jmx.MBeanServerHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * Tests for H2DatabaseManager class.
 * 
 */
public class H2DatabaseManagerTest
{
    /** 
     * Teardown.
     * 
     * @throws Exception on error.
     */
    @After
    public void after() throws Exception
    {
		// Remove files
		FileUtils.deleteDirectory(new File("target/h2"));
		
		// Unregister created mbeans.
    	MBeanServer mbs = MBeanServerHelper.getInstance().getMBeanServer();
		Set<ObjectInstance> beans = mbs.queryMBeans(new ObjectName("addc:Type=Server,Id=Isis,SubType=*"), null);
		for (ObjectInstance inst : beans)
		{
			MBeanServerHelper.getInstance().unregisterMBean(inst.getObjectName());
		}
    }

    /** 
     * Check constructing with scripts dir works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkCtorWithScripts() throws Exception
    {
    	H2DatabaseManager manager = new H2DatabaseManager("src/test/resources/sql", "classpath:metadata.properties");
    	Assert.assertNotNull(manager);
    	// Integer.MIN_VALUE gives the manager the highest ordering priority.
    	Assert.assertEquals(Integer.MIN_VALUE, manager.getOrder());
    	Assert.assertEquals("username", manager.getUserName());
    	Assert.assertEquals("jdbc:h2:file:./target/h2/test", manager.getDatabaseUrl());
    }
    
    /** 
     * Check constructing with no scripts dir fails.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkCtorNoScriptsDir() throws Exception
    {
    	try
    	{
    		// The default constructor looks for config/sql relative to the working directory,
    		// which the tests do not have.
    		new H2DatabaseManager();
    		Assert.fail();
    	}
    	catch (H2DatabaseManagerException e)
    	{
    		Assert.assertEquals("No scripts directory config/sql", e.getMessage());
    	}
    }
    
    /** 
     * Check constructing with scripts dir but no scripts fails.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkCtorNoScripts() throws Exception
    {
    	try
    	{
    		// An existing directory with no scripts is also rejected.
    		new H2DatabaseManager("src/test/resources/nosql", "classpath:metadata.properties");
    		Assert.fail();
    	}
    	catch (H2DatabaseManagerException e)
    	{
    		Assert.assertEquals("No scripts in directory src/test/resources/nosql", e.getMessage());
    	}
    }
    
    /** 
     * Check constructing with no driver fails.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkCtorNoDriver() throws Exception
    {
    	try
    	{
    		// These cases pass a directory that has scripts, so the failure comes from the
    		// properties file.
    		new H2DatabaseManager("src/test/resources", "classpath:metadata1.properties");
    		Assert.fail();
    	}
    	catch (H2DatabaseManagerException e)
    	{
    		// Property errors come back as a list in brackets.
    		Assert.assertEquals("[Missing property: jdbc.driver]", e.getMessage());
    	}
    }
    
    /** 
     * Check constructing with bad driver fails.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkCtorBadDriver() throws Exception
    {
    	try
    	{
    		new H2DatabaseManager("src/test/resources", "classpath:badmeta.properties");
    		Assert.fail();
    	}
    	catch (H2DatabaseManagerException e)
    	{
    		// The driver class is loaded at construction, so an unknown class fails before the
    		// database starts.
    		Assert.assertEquals("[Failed to load JDBC Driver com.h3.Driver]", e.getMessage());
    	}
    }
    
    /** 
     * Check constructing with no url fails.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkCtorNoUrl() throws Exception
    {
    	try
    	{
    		new H2DatabaseManager("src/test/resources", "classpath:metadata2.properties");
    		Assert.fail();
    	}
    	catch (H2DatabaseManagerException e)
    	{
    		Assert.assertEquals("[Missing property: jdbc.url]", e.getMessage());
    	}
    }
    
    /** 
     * Check constructing with no username fails.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkCtorNoUser() throws Exception
    {
    	try
    	{
    		new H2DatabaseManager("src/test/resources", "classpath:metadata3.properties");
    		Assert.fail();
    	}
    	catch (H2DatabaseManagerException e)
    	{
    		Assert.assertEquals("[Missing property: jdbc.user]", e.getMessage());
    	}
    }
    
    /** 
     * Check constructing with bad password fails.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkCtorBadPass() throws Exception
    {
    	try
    	{
    		new H2DatabaseManager("src/test/resources", "classpath:metadata4.properties");
    		Assert.fail();
    	}
    	catch (H2DatabaseManagerException e)
    	{
    		// The message repeats the raw enc:-prefixed value.
    		Assert.assertEquals("[The provided password - enc:garbagedata== - could not be deciphered]", e.getMessage());
    	}
    }
    
    /** 
     * Check starting db works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkStartStopDb() throws Exception
    {
    	H2DatabaseManager manager = new H2DatabaseManager("src/test/resources/sql", "classpath:metadata.properties");
    	Assert.assertNotNull(manager);
    	File db = new File("target/h2/test.mv.db");
    	// The after() method deletes target/h2, so no earlier file can exist here.
    	Assert.assertFalse(db.exists());
		Assert.assertTrue(manager.isStopped());
		
    	manager.checkDatabase();

		Assert.assertFalse(manager.isStopped());
		Connection conn = manager.getConnection();
		
    	List<String> tnames = new ArrayList<>();
		ResultSet rs = conn.getMetaData().getTables(null, "", "%", new String[] { "TABLE" });
		while (rs.next()) 
		{
		    tnames.add(rs.getString(3));
		}
		rs.close();
		conn.close();
		
		Assert.assertFalse(tnames.isEmpty());
		Assert.assertEquals(3, tnames.size());
		Assert.assertTrue(db.exists());
		
		manager.stopDatabase();
		Assert.assertTrue(manager.isStopped());
	}

    /**
     * Check the creation scripts run in the order of their names, whatever the order of the listing.
     *
     * @throws Exception on error.
     */
    @Test
    public void checkScriptsRunInNameOrder() throws Exception
    {
        File dir = new File("target/h2/scripts");
        // each table refers to that of the script before it; the scripts are written last to first
        for (int i = 9; i >= 0; i--)
        {
            String ref = i == 0 ? "" : ", P INT REFERENCES T" + (i - 1) + "(ID)";
            FileUtils.writeStringToFile(new File(dir, "s" + i + ".sql"), "CREATE TABLE T" + i + "(ID INT PRIMARY KEY" + ref + ");", "UTF-8");
        }
        H2DatabaseManager manager = new H2DatabaseManager(dir.getPath(), "classpath:metadata.properties");
        manager.checkDatabase();
        manager.stopDatabase();
    }
}
