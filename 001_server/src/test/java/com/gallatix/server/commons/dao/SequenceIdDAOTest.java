package com.gallatix.server.commons.dao;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test for SequenceIdDAO class.
 * 
 */
public class SequenceIdDAOTest
{
	/** dataSource. */
	private static AddcDataSource dataSource;
	
	/** 
	 * Class setup.
	 * 
	 * @throws Exception on error.
	 */
	@BeforeClass
    public static void beforeClass() throws Exception
    {
		// Setup datasource and database
		dataSource = new AddcDataSource();
		// The database behind the default data source is prepared once for all tests in this
		// class.
		TestHelper.prepareDatabase(dataSource.getUrl());
    }
	
	/** 
     * Class Teardown.
     * 
     * @throws Exception on error.
     */
    @AfterClass
    public static void afterClass() throws Exception
    {
		// Remove database file
		TestHelper.cleanUpDatabase(dataSource.getUrl(), "target/h2");
    }

    /** 
     * Check constructing works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkCtor() throws Exception
    {
    	SequenceIdDAO dao = new SequenceIdDAO(dataSource, "SELECT NEXTVAL('ENTRY_ID')");
    	Assert.assertNotNull(dao);
    }
    
    /** 
     * Check getting next ordered ids works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkNextInSeq() throws Exception
    {
    	SequenceIdDAO dao = new SequenceIdDAO(dataSource, "SELECT NEXTVAL('ENTRY_ID')");
    	Assert.assertNotNull(dao);
    	
    	// Values start at 1 and go up by 1, so the test depends on a fresh sequence and on
    	// checkCtor not calling getNextId.
    	Assert.assertEquals(1, dao.getNextId());
    	Assert.assertEquals(2, dao.getNextId());
    	Assert.assertEquals(3, dao.getNextId());
    }    
}
