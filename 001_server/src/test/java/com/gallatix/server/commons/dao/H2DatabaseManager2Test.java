package com.gallatix.server.commons.dao;

import com.gallatix.commons.jmx.MBeanServerHelper;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests for H2DatabaseManager class.
 * 
 */
public class H2DatabaseManager2Test
{
	/** delete the db at the end of test. */
	private boolean deleteDb;
	
	/**
	 * Class setup.
	 * 
	 */
	@BeforeClass
	public static void BeforeClass()
	{
		// Starting from no database lets the first test check that the file does not exist yet.
		try 
		{
			FileUtils.deleteDirectory(new File("target/h2"));
		} 
		catch (IOException e) 
		{
			// Ignore, no dir to delete.
		}
	}
		
	/**
	 * Setup.
	 * 
	 */
	@Before
    public void before()
    {
		File db = new File("target/h2/test.mv.db");
		// Whether a test created the database depends on the order tests run in: the first test
		// creates it, and the file stays for the next test.
		deleteDb = db.exists();
    }
    
    /** 
     * Teardown.
     * 
     * @throws Exception on error.
     */
    @After
    public void after() throws Exception
    {
		// Unregister created mbeans.
    	MBeanServer mbs = MBeanServerHelper.getInstance().getMBeanServer();
		Set<ObjectInstance> beans = mbs.queryMBeans(new ObjectName("addc:Type=Server,Id=Isis,SubType=*"), null);
		for (ObjectInstance inst : beans)
		{
			MBeanServerHelper.getInstance().unregisterMBean(inst.getObjectName());
		}

		// The files are kept after the first test so the second one checks that it reopens an
		// existing database.
		if (deleteDb)
		{
			// Remove files
			FileUtils.deleteDirectory(new File("target/h2"));
		}
    }

    /** 
     * Check starting and stopping database 1 works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkDatabaseCreated1() throws Exception
    {
    	startStopDb();
    }
    
    /** 
     * Check starting and stopping database 2 works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkDatabaseCreated2() throws Exception
    {
    	startStopDb();
    }
    
	/**
	 * Start and stop the database.
	 * 
	 * @throws Exception on error.
	 */
	private void startStopDb() throws Exception
	{
    	H2DatabaseManager manager = new H2DatabaseManager("src/test/resources/sql", "classpath:metadata.properties");
    	Assert.assertNotNull(manager);

    	File db = new File("target/h2/test.mv.db");
    	// On the first run the database file must not exist before checkDatabase; on the second
    	// run the tables already exist.
    	if (!deleteDb)
    	{
    		Assert.assertFalse(db.exists());
    	}
    	else
    	{
    		checkTableNames(manager);
    	}
		// Construction alone never starts the database.
		Assert.assertTrue(manager.isStopped());
    	
    	manager.checkDatabase();

		Assert.assertFalse(manager.isStopped());
		Assert.assertTrue(db.exists());
		
		checkTableNames(manager);
		
		manager.stopDatabase();
		Assert.assertTrue(manager.isStopped());
	}
    
	/**
	 * Checks table names in the db.
	 * 
	 * @param manager to get connection from.
	 * 
	 * @throws SQLException on error.
	 */
	private void checkTableNames(H2DatabaseManager manager) throws SQLException
	{
    	Connection conn = manager.getConnection();
    	List<String> tnames = new ArrayList<>();
    	
		// An empty schema pattern ("") matches tables with no schema.
		ResultSet rs = conn.getMetaData().getTables(null, "", "%", new String[] { "TABLE" });
		while (rs.next()) 
		{
		    tnames.add(rs.getString(3));
		}
		rs.close();
		conn.close();
		
		Assert.assertFalse(tnames.isEmpty());
		// The scripts in src/test/resources/sql create exactly three tables.
		Assert.assertEquals(3, tnames.size());
	}
}
