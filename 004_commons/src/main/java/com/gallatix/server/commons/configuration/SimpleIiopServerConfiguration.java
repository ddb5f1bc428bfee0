package com.gallatix.server.commons.configuration;

import com.gallatix.commons.configuration.ConfigurationException;

import java.io.IOException;

/**
 * The configuration of an IIOP service that needs no setting beyond the common ones, read from
 * server.properties on the class path.
 */
public class SimpleIiopServerConfiguration extends IiopServerConfiguration {

	/**
	 * Construct the {@link SimpleIiopServerConfiguration}.
	 * 
	 * @throws ConfigurationException
	 *             if the configuration holds errors
	 * @throws IOException
	 *             if server.properties cannot be read
	 */
	public SimpleIiopServerConfiguration() throws ConfigurationException, IOException {
		// Reads and checks the common settings; any failure is raised from here.
		super();
	}

	/**
	 * Empty, so this configuration adds no check of its own to those of IiopServerConfiguration.
	 */
	@Override
	protected void checkExtendingProps() {
		// no setting beyond the common ones
	}
}
