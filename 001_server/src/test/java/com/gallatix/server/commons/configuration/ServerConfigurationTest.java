package com.gallatix.server.commons.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.commons.properties.PropertiesLoader;

import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Test for ServerConfiguration class.
 * 
 */
public class ServerConfigurationTest
{
	/** properties. */
	private Properties props;
	
	/** 
	 * Setup.
	 * 
	 * @throws Exception on error.
	 */
	@Before
    public void before() throws Exception
    {
    	// Reloaded before every test so each test can change its own copy of the properties.
    	props = PropertiesLoader.getInstance().load("classpath:server.properties");
    }
    
    /** 
     * Teardown.
     * 
     * @throws Exception on error.
     */
    @After
    public void after() throws Exception
    {
    	props.clear();
    	
		// Unregister created mbeans.
    	MBeanServer mbs = MBeanServerHelper.getInstance().getMBeanServer();
		// Only MBeans registered under Id=Test are removed; a different service name would leave
		// them registered and they could clash in the next test.
		Set<ObjectInstance> beans = mbs.queryMBeans(new ObjectName("addc:Type=Server,Id=Test,SubType=*"), null);
		for (ObjectInstance inst : beans)
		{
			// Unregistering here lets the next MockServerConfig register the same names again.
			MBeanServerHelper.getInstance().unregisterMBean(inst.getObjectName());
		}
    }

    /** 
     * Check constructing with no properties works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkCtor() throws Exception
    {
    	ServerConfiguration config = new MockServerConfig();
    	
    	// Flags are in order sms, snmp, smtp, slp; SLP is off unless net.slp.enabled is set.
    	this.validateConf(config, true, true, true, false);
    }
    
    /** 
     * Check constructing with properties works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkPropsCtor() throws Exception
    {
    	ServerConfiguration config = new MockServerConfig(props);
    	
    	this.validateConf(config, true, true, true, false);
    }
    
    /** 
     * Check constructing with SMTP disabled works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkNoSmtp() throws Exception
    {
    	// Only the SMTP flag changes; the other alert configs must keep their values from the
    	// file.
    	props.setProperty("alert.smtp.enabled", "false");
    	ServerConfiguration config = new MockServerConfig(props);
    	
    	this.validateConf(config, true, true, false, false);
    }
    
    /** 
     * Check constructing with SNMP disabled works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkNoSnmp() throws Exception
    {
    	props.setProperty("alert.snmp.enabled", "false");
    	ServerConfiguration config = new MockServerConfig(props);
    	
    	this.validateConf(config, true, false, true, false);
    }
    
    /** 
     * Check constructing with SMS disabled works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkNoSms() throws Exception
    {
    	// The SMS flag is the first argument to validateConf, so false goes first here.
    	props.setProperty("alert.sms.enabled", "false");
    	ServerConfiguration config = new MockServerConfig(props);
    	
    	this.validateConf(config, false, true, true, false);
    }
    
    /** 
     * Check constructing with SLP enabled works ok.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkWithSlp() throws Exception
    {
    	// SLP is off by default in the test properties, so this is the only case that checks the
    	// SLP values.
    	props.setProperty("net.slp.enabled", "true");
    	ServerConfiguration config = new MockServerConfig(props);
    	
    	this.validateConf(config, true, true, true, true);
    }
    
    /** 
     * Check requires serviceName property.
     * 
     * @throws Exception on error.
     */
    @Test
    public void checkNoServiceName() throws Exception
    {
    	// A missing service name is reported through the error list of ConfigurationException, not
    	// by failing fast.
    	props.remove("service.name");
    	try
    	{
    		new MockServerConfig(props);
    		fail();
    	}
    	catch (ConfigurationException e)
    	{
    		// The exact message text is matched, so changing the wording breaks this test.
    		assertTrue(e.getErrors().contains("Missing property: service.name"));
    	}
    }
    
    /**
     * Validate configuration created correctly.
     * 
     * @param config config to check.
     * @param smsEnabled true if SMS should be enabled.
     * @param snmpEnabled true if SNMP should be enabled.
     * @param smtpEnabled true if SMTP should be enabled.
     * @param slpEnabled true if SLP should be enabled.
     * 
     * @throws Exception should never be.
     */
    private void validateConf(ServerConfiguration config, boolean smsEnabled, boolean snmpEnabled, boolean smtpEnabled, boolean slpEnabled) throws Exception
    {
    	assertNotNull(config);
    	// The config must keep exactly the properties it was given, including changes a test made
    	// before building it.
    	assertEquals(props, config.getProperties());
    	assertNotNull(config.getNotifier());
    	assertNotNull(config.getSmtpConfig());
    	assertNotNull(config.getSnmpConfig());
    	assertNotNull(config.getSmsConfig());
    	assertNotNull(config.getSlpConfig());
    	// Matches the "Test" Id used by the MBean cleanup query in after().
    	assertEquals("Test", config.getServiceName());
    	
    	assertEquals(smtpEnabled, config.getSmtpConfig().isSmtpEnabled());
    	if (smtpEnabled)
    	{
    		assertEquals("someone@somewhere.com", config.getSmtpConfig().getSmtpTo());
    		assertEquals("test@here.com", config.getSmtpConfig().getSmtpFrom());
    		assertEquals("mail.vendor.example", config.getSmtpConfig().getSmtpHost());
    		assertEquals("someone", config.getSmtpConfig().getSmtpUser());
    		// The password is read back as clear text through getPasswd.
    		assertEquals("password", config.getSmtpConfig().getSmtpPasswrd().getPasswd());
    		assertEquals(Level.WARN, config.getSmtpConfig().getAlertThreshold());
    	}
    	
    	assertEquals(snmpEnabled, config.getSnmpConfig().isSnmpEnabled());
    	if (snmpEnabled)
    	{
    		assertEquals("public", config.getSnmpConfig().getSnmpCommunity());
    		assertEquals("trap-receiver.example", config.getSnmpConfig().getSnmpReceiverHost());
    		assertEquals(345, config.getSnmpConfig().getSnmpReceiverPort());
    		assertEquals(Level.INFO, config.getSnmpConfig().getAlertThreshold());
    	}
    	
    	assertEquals(smsEnabled, config.getSmsConfig().isSmsEnabled());
    	if (smsEnabled)
    	{
    		assertEquals("ACCOUNT_SID_PLACEHOLDER", config.getSmsConfig().getAccountSid());
    		assertEquals("AUTH_TOKEN_PLACEHOLDER", config.getSmsConfig().getAuthToken().getPasswd());
    		assertEquals("34900000001, 34900000002, 41000000003", config.getSmsConfig().getSmsTo());
    		assertEquals("SENDER", config.getSmsConfig().getSmsFrom());
    		assertEquals(Level.WARN, config.getSmsConfig().getAlertThreshold());
    		assertEquals("com.gallatix.commons.alerts.sms.textlocal.TextLocalSmsSender", config.getSmsConfig().getProviderImplClass());
    	}
    	
    	assertEquals(slpEnabled, config.getSlpConfig().isEnabled());
    	if (slpEnabled)
    	{
    		assertEquals(Locale.ENGLISH, config.getSlpConfig().getLocale());
    		assertEquals(427, config.getSlpConfig().getPort());
    		assertEquals(1400, config.getSlpConfig().getMTU());
    		assertEquals(15000, config.getSlpConfig().getMcastMaxWait());
    		assertEquals("DEFAULT", config.getSlpConfig().getScopes());

    		// No SPI is expected from the test properties.
    		assertNull(config.getSlpConfig().getSPI());
    		
    		// Five retries of 3000 ms each, 15000 in total, which equals the multicast max wait.
    		assertArrayEquals(new int[] { 3000, 3000, 3000, 3000, 3000 }, config.getSlpConfig().getDatagramTimeouts());
    		assertArrayEquals(new int[] { 3000, 3000, 3000, 3000, 3000 }, config.getSlpConfig().getMcastTimeouts());
    		
    		// At least one directory agent address must be configured for SLP.
    		assertFalse(config.getSlpConfig().getDaAddresses().isEmpty());
    	}
    }
}
