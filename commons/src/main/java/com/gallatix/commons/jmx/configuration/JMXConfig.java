package com.gallatix.commons.jmx.configuration;

import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.jmx.auth.FileAccessController;
import com.gallatix.commons.jmx.auth.FileAuthenticator;
import com.gallatix.commons.jmx.auth.JMXAccessController;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.commons.properties.PropertiesParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXServiceURL;

/**
 * Settings of the JMX connector server, read from a properties file ("classpath:" accepted):
 * <ul>
 * <li>jmx.host (default localhost) and jmx.port: where the RMI registry and connector listen;</li>
 * <li>jmx.auth.file.based (default false): true for users read from jmx.password.file (user =
 * password, clear or "enc:") and jmx.access.file (user = readonly or readwrite); false for the
 * service's Spring authentication, with the roles jmx.admin.role and jmx.monitor.role.</li>
 * </ul>
 */
public class JMXConfig {

	private final String host;

	private final int port;

	private final boolean authFileBased;

	private final String adminRole;

	private final String monitorRole;

	private JMXAuthenticator jmxAuthenticator;

	private JMXAccessController accessController;

	/**
	 * Construct the {@link JMXConfig}.
	 * 
	 * @param propsFileName
	 *            the properties file
	 * @throws IOException
	 *             if a file cannot be read
	 * @throws ConfigurationException
	 *             if the settings hold errors
	 */
	public JMXConfig(final String propsFileName) throws IOException, ConfigurationException {
		// Errors from every setting go into one set, so a single ConfigurationException reports
		// them all instead of stopping at the first.
		Properties props = PropertiesLoader.getInstance().load(propsFileName);
		Set<String> errors = new HashSet<>();
		PropertiesParser parser = new PropertiesParser(props, errors);
		host = parser.parseString("jmx.host", "localhost");
		// Required. parsePort records an error and gives 0 when the port is missing, not a number,
		// 1024 or less, or above 65535.
		port = parser.parsePort("jmx.port");
		authFileBased = parser.parseBoolean("jmx.auth.file.based", false);
		// The role defaults apply whichever kind of authentication is chosen.
		adminRole = parser.parseString("jmx.admin.role", "JmxAdmin");
		monitorRole = parser.parseString("jmx.monitor.role", "JmxMonitor");
		if (authFileBased) {
			// Both file names are required only in file-based mode; a missing one adds an error.
			String passwordFile = parser.parseString("jmx.password.file");
			String accessFile = parser.parseString("jmx.access.file");
			// The files are loaded only when no setting has failed, so a missing name never
			// reaches the loader. An IOException from loading leaves the constructor as is.
			if (errors.isEmpty()) {
				jmxAuthenticator = new FileAuthenticator(PropertiesLoader.getInstance().load(passwordFile));
				accessController = new FileAccessController(PropertiesLoader.getInstance().load(accessFile));
			}
		}
		// This check sits outside the file-based branch so that it also covers errors from the
		// file names.
		if (!errors.isEmpty()) {
			throw new ConfigurationException(errors);
		}
	}

	/**
	 * @return the URL clients connect to
	 */
	public JMXServiceURL getServiceUrl() {
		try {
			return new JMXServiceURL("service:jmx:rmi://" + host + ":" + port + "/jndi/rmi://" + host + ":" + port + "/jmxrmi");
		} catch (MalformedURLException e) {
			// Unchecked, because the host is accepted at construction without any URL check.
			throw new IllegalStateException("Invalid JMX host " + host, e);
		}
	}

	/**
	 * @return the host the connector listens on
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the port of the RMI registry and connector
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return true if the users come from files
	 */
	public boolean isAuthFileBased() {
		return authFileBased;
	}

	/**
	 * @return the file based authenticator, null unless file based
	 */
	public JMXAuthenticator getJmxAuthenticator() {
		return jmxAuthenticator;
	}

	/**
	 * @return the file based access controller, null unless file based
	 */
	public JMXAccessController getAccessController() {
		return accessController;
	}

	/**
	 * @return the role that may read and change
	 */
	public String getAdminRole() {
		return adminRole;
	}

	/**
	 * @return the role that may read
	 */
	public String getMonitorRole() {
		return monitorRole;
	}
}
