/*
 * Checks how AddcDataSource builds its connection settings, either with no location or from a
 * classpath properties file. Each test either reads the getters back or expects a
 * ConfigurationException whose message names the bad property. The password tests call setPassword
 * after construction and read the result with getPassword. They pass it PasswordEncryptor output,
 * plain text, or a ciphertext with its end cut off.
 */
package com.gallatix.server.commons.dao;

import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.passwd.PasswordEncryptor;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test for AddcDataSource class.
 * 
 */
public class AddcDataSourceTest
{
	/** cipher. */
	private PasswordEncryptor cipher = new PasswordEncryptor();

    /** 
     * Check constructing with no location works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkDefCtor() throws Exception
    {
    	// With no location the data source still ends up with a full set of H2 values. These
    	// expected values are the baseline that the two file-based constructor tests below repeat
    	// unchanged.
    	AddcDataSource ds = new AddcDataSource();
    	Assert.assertNotNull(ds);
    	Assert.assertEquals("username", ds.getUsername());
    	Assert.assertEquals("password", ds.getPassword());
    	Assert.assertEquals("jdbc:h2:file:./target/h2/test", ds.getUrl());
    	Assert.assertEquals("org.h2.Driver", ds.getDriverClassName());
    	Assert.assertEquals("username", ds.getUsername());
    	Assert.assertEquals(5, ds.getInitialSize());
    	Assert.assertEquals(8, ds.getMaxActive());
   		Assert.assertEquals(8, ds.getMaxIdle());
   		Assert.assertEquals(0, ds.getMinIdle());
   		Assert.assertEquals(-1, ds.getMaxWait());
   		Assert.assertEquals("SELECT 0", ds.getValidationQuery());
    }
    
    /** 
     * Check constructing with empty driver works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkEmptyDriverCtor() throws Exception
    {
    	// Whatever metadata1.properties holds for the driver, the asserts below match the default
    	// constructor's, so the driver class must still come out as org.h2.Driver.
    	AddcDataSource ds = new AddcDataSource("classpath:metadata1.properties");
    	Assert.assertNotNull(ds);
    	Assert.assertEquals("username", ds.getUsername());
    	Assert.assertEquals("password", ds.getPassword());
    	Assert.assertEquals("jdbc:h2:file:./target/h2/test", ds.getUrl());
    	Assert.assertEquals("org.h2.Driver", ds.getDriverClassName());
    	Assert.assertEquals("username", ds.getUsername());
    	Assert.assertEquals(5, ds.getInitialSize());
    	Assert.assertEquals(8, ds.getMaxActive());
   		Assert.assertEquals(8, ds.getMaxIdle());
   		Assert.assertEquals(0, ds.getMinIdle());
   		Assert.assertEquals(-1, ds.getMaxWait());
   		Assert.assertEquals("SELECT 0", ds.getValidationQuery());
    }
    
    /** 
     * Check constructing with no driver works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkNoDriverCtor() throws Exception
    {
    	// metadata7.properties must likewise yield org.h2.Driver and all the other default values.
    	AddcDataSource ds = new AddcDataSource("classpath:metadata7.properties");
    	Assert.assertNotNull(ds);
    	Assert.assertEquals("username", ds.getUsername());
    	Assert.assertEquals("password", ds.getPassword());
    	Assert.assertEquals("jdbc:h2:file:./target/h2/test", ds.getUrl());
    	Assert.assertEquals("org.h2.Driver", ds.getDriverClassName());
    	Assert.assertEquals("username", ds.getUsername());
    	Assert.assertEquals(5, ds.getInitialSize());
    	Assert.assertEquals(8, ds.getMaxActive());
   		Assert.assertEquals(8, ds.getMaxIdle());
   		Assert.assertEquals(0, ds.getMinIdle());
   		Assert.assertEquals(-1, ds.getMaxWait());
   		Assert.assertEquals("SELECT 0", ds.getValidationQuery());
    }
    
    /** 
     * Check requires URL property.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkEmptyUrl() throws Exception
    {
    	// Only a substring of the message is checked, so its wording may change as long as it
    	// still names jdbc.url. Assert.fail inside the try turns a constructor that succeeds into
    	// a failure, while any other exception type escapes and fails the test.
    	try
    	{
    		new AddcDataSource("classpath:metadata2.properties");
    		Assert.fail();
    	}
    	catch (ConfigurationException e)
    	{
    		Assert.assertTrue(e.getMessage().contains("jdbc.url"));
    	}
    }
    
    /** 
     * Check requires URL property.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkNoUrl() throws Exception
    {
    	try
    	{
    		// A second properties file must be rejected with the same jdbc.url key, so both files
    		// used here count as lacking a usable URL.
    		new AddcDataSource("classpath:metadata8.properties");
    		Assert.fail();
    	}
    	catch (ConfigurationException e)
    	{
    		Assert.assertTrue(e.getMessage().contains("jdbc.url"));
    	}
    }
    
    /** 
     * Check requires user property.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkNoUser() throws Exception
    {
    	try
    	{
    		new AddcDataSource("classpath:metadata3.properties");
    		Assert.fail();
    	}
    	catch (ConfigurationException e)
    	{
    		Assert.assertTrue(e.getMessage().contains("jdbc.user"));
    	}
    }
    
    /** 
     * Check invalid password fails.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkInvalidPass() throws Exception
    {
    	try
    	{
    		// Password problems found while constructing are reported under jdbc.passwd, and all
    		// three files in these tests must be refused. setPassword, tested below, does not
    		// throw.
    		new AddcDataSource("classpath:metadata4.properties");
    		Assert.fail();
    	}
    	catch (ConfigurationException e)
    	{
    		Assert.assertTrue(e.getMessage().contains("jdbc.passwd"));
    	}
    }
    
    /** 
     * Check empty password fails.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkEmptyPass() throws Exception
    {
    	try
    	{
    		new AddcDataSource("classpath:metadata5.properties");
    		Assert.fail();
    	}
    	catch (ConfigurationException e)
    	{
    		Assert.assertTrue(e.getMessage().contains("jdbc.passwd"));
    	}
    }
    
    /** 
     * Check no password fails.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkNoPass() throws Exception
    {
    	try
    	{
    		new AddcDataSource("classpath:metadata6.properties");
    		Assert.fail();
    	}
    	catch (ConfigurationException e)
    	{
    		Assert.assertTrue(e.getMessage().contains("jdbc.passwd"));
    	}
    }
    
    /** 
     * Check setting encrypted password.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkSetPassEncrypted() throws Exception
    {
    	// setPassword must recognise PasswordEncryptor output and decipher it, since getPassword
    	// is expected to give back the clear text.
    	String pass = cipher.encrypt("tiramisu");
    	AddcDataSource ds = new AddcDataSource();
    	Assert.assertNotNull(ds);
    	ds.setPassword(pass);
    	Assert.assertEquals("tiramisu", ds.getPassword());
    }
    
    /** 
     * Check setting clear-text password.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkSetPassClear() throws Exception
    {
    	AddcDataSource ds = new AddcDataSource();
    	// A value that is not ciphertext is stored and returned exactly as given.
    	ds.setPassword("gobbledegook");
    	Assert.assertEquals("gobbledegook", ds.getPassword());
    }
    
    /** 
     * Check setting invalid encrypted password results in default password.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkSetPassInvalid() throws Exception
    {
    	AddcDataSource ds = new AddcDataSource();
    	String pass = cipher.encrypt("tiramisu");
    	// Cutting off the last three characters makes the ciphertext undecipherable. For an
    	// encrypted string of length n, substring(0, n - 3) keeps only the first n - 3 characters.
    	String pass2 = pass.substring(0, pass.length() - 3);
    	ds.setPassword(pass2);
    	// The bad value is not taken: getPassword still returns the value the default constructor
    	// loaded, the same one checkDefCtor sees.
    	Assert.assertEquals("password", ds.getPassword());
    }
}
