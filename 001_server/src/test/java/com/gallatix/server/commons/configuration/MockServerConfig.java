package com.gallatix.server.commons.configuration;

import com.gallatix.commons.alerts.MockNotifier;
import com.gallatix.commons.alerts.Notifier;
import com.gallatix.commons.configuration.ConfigurationException;

import java.io.IOException;
import java.util.Properties;

/**
 * Mock ServerConfiguration for test use.
 * 
 */
public class MockServerConfig extends ServerConfiguration
{
	/** notifier. */
	private final Notifier notifier = new MockNotifier("Test");
	
	/** 
	 * Constructor.
	 * 
	 */
	public MockServerConfig() throws ConfigurationException, IOException
	{
		// Loads the default configuration; the tests expect it to match the classpath
		// server.properties file.
		super();
	}
	
	/** 
	 * Constructor.
	 * 
	 * @param props properties to set up with.
	 *
	 */
	public MockServerConfig(Properties props) throws ConfigurationException
	{
		super(props);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	protected void checkSpecificProps()
	{
		// Ignore
	}
	
	/** 
	 * {@inheritDoc}
	 */
	protected void addMBeans(String sub)
	{
		// Ignore
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Notifier getNotifier()
	{
		// Returns one MockNotifier named "Test", so the service Id used for MBean names stays
		// "Test".
		return notifier;
	}
}
