package com.gallatix.commons.jmx;

import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.jmx.auth.JMXAccessController;
import com.gallatix.commons.jmx.configuration.JMXConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the JMX connector server (RMI) of the process on the MBeanServer of
 * {@link MBeanServerHelper}, with the settings of "classpath:jmx.properties" and the
 * authenticator and access controller it is given.
 */
public class JMXAdaptorFactory {

	/**
	 * The settings file.
	 */
	public static final String JMX_PROPS_FILE = "classpath:jmx.properties";

	private static final Logger LOGGER = LoggerFactory.getLogger(JMXAdaptorFactory.class);

	private final JMXConfig config;

	private JMXAuthenticator authenticator;

	private JMXAccessController accessController;

	private Registry registry;

	private JMXConnectorServer connectorServer;

	/**
	 * Construct the {@link JMXAdaptorFactory}.
	 * 
	 * @throws IOException
	 *             if the settings cannot be read
	 * @throws ConfigurationException
	 *             if the settings hold errors
	 */
	public JMXAdaptorFactory() throws IOException, ConfigurationException {
		// The settings are read here, so a bad jmx.properties fails construction rather than
		// initialize.
		this.config = new JMXConfig(JMX_PROPS_FILE);
	}

	/**
	 * @return the settings
	 */
	public JMXConfig getConfig() {
		return config;
	}

	/**
	 * @param authenticator
	 *            checks the credentials of the clients
	 */
	public void setAuthenticator(final JMXAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	/**
	 * @param accessController
	 *            checks the rights of the clients on each operation
	 */
	public void setAccessController(final JMXAccessController accessController) {
		this.accessController = accessController;
	}

	/**
	 * Starts the RMI registry and the connector server, both on the configured host and port.
	 * 
	 * @throws MBeanHelperException
	 *             if the connector server cannot be created or started
	 * @throws IOException
	 *             if the host cannot be resolved
	 */
	public void initialize() throws MBeanHelperException, IOException {
		// Resolving first means an unknown host fails before anything is started, with nothing to
		// clean up.
		final InetAddress address = InetAddress.getByName(config.getHost());
		// The stubs handed to clients carry this host name, which must be the address listened on.
		if (System.getProperty("java.rmi.server.hostname") == null) {
			// The property is only set when absent, so a value given on the command line wins. It
			// applies to every RMI export in the process.
			System.setProperty("java.rmi.server.hostname", config.getHost());
		}
		// The registry and the connector share this factory, so both listen only on the configured
		// address. Its equals and hashCode let RMI reuse one listening socket for exports on the
		// same port.
		RMIServerSocketFactory socketFactory = new BoundSocketFactory(address);
		Map<String, Object> env = new HashMap<>();
		env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, socketFactory);
		if (authenticator != null) {
			// Clients get a plain SecurityException: they may not hold the classes of the
			// authenticator's own exceptions.
			env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
				try {
					return authenticator.authenticate(credentials);
				} catch (SecurityException e) {
					// A SecurityException passes unchanged. Other runtime exceptions keep only
					// their message, and the cause is dropped.
					throw e;
				} catch (RuntimeException e) {
					LOGGER.warn("JMX authentication refused: {}", e.getMessage());
					throw new SecurityException(e.getMessage());
				}
			});
		}
		try {
			// The registry is exported through the same factory, on the configured port.
			registry = LocateRegistry.createRegistry(config.getPort(), null, socketFactory);
			connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(config.getServiceUrl(), env,
					MBeanServerHelper.getInstance().getMBeanServer());
			if (accessController != null) {
				// The forwarder is set before start, so no client request reaches the MBeanServer
				// unchecked.
				connectorServer.setMBeanServerForwarder(accessController);
			}
			connectorServer.start();
			LOGGER.info("JMX connector server started at {}", connectorServer.getAddress());
		} catch (IOException | RuntimeException e) {
			// This releases whatever was started, registry or connector, so the port is free for
			// another attempt.
			shutdown();
			throw new MBeanHelperException("Failed to start the JMX connector server on " + config.getServiceUrl(), e);
		}
	}

	/**
	 * @return the URL clients connect to
	 */
	public JMXServiceURL getServiceUrl() {
		// Before a successful start this is the configured URL; after it, the address the server
		// reports.
		return connectorServer == null ? config.getServiceUrl() : connectorServer.getAddress();
	}

	/**
	 * Stops the connector server and the registry.
	 */
	public void shutdown() {
		// Each part is stopped in its own try, so a failure to stop the connector still unexports
		// the registry.
		try {
			if (connectorServer != null) {
				connectorServer.stop();
				connectorServer = null;
			}
		} catch (IOException e) {
			LOGGER.error("Failed to stop the JMX connector server", e);
		}
		try {
			if (registry != null) {
				// true forces the unexport even while calls are in progress.
				UnicastRemoteObject.unexportObject(registry, true);
				registry = null;
			}
		} catch (NoSuchObjectException e) {
			LOGGER.debug("Registry already gone", e);
		}
	}

	/**
	 * Creates server sockets bound to one address.
	 */
	private static final class BoundSocketFactory implements RMIServerSocketFactory {
		private final InetAddress address;

		private BoundSocketFactory(final InetAddress address) {
			this.address = address;
		}

		@Override
		public ServerSocket createServerSocket(final int port) throws IOException {
			// A backlog of 0 leaves the queue length to the default.
			return new ServerSocket(port, 0, address);
		}

		@Override
		public boolean equals(final Object obj) {
			return obj instanceof BoundSocketFactory && ((BoundSocketFactory) obj).address.equals(address);
		}

		@Override
		public int hashCode() {
			return address.hashCode();
		}
	}
}
