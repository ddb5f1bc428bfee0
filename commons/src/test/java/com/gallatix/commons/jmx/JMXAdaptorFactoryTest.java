/*
 * Starts one JMX connector server for the whole class, using the authenticator and access
 * controller taken from the adaptor's own configuration. It registers a single StandardMBean whose
 * int Value starts at 1. The tests connect as two configured users over the adaptor's service URL,
 * check that the read-only user's write is refused and leaves the value unchanged, and check that
 * a wrong password is refused.
 */
package com.gallatix.commons.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.gallatix.commons.jmx.configuration.JMXConfig;

import java.util.Collections;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests the JMX connector server with the file based users of jmx.properties: admin may change,
 * monitor may only read, a wrong password is refused.
 */
public class JMXAdaptorFactoryTest {

	private static JMXAdaptorFactory adaptor;

	private static ObjectName name;

	/** An MBean to read and change. */
	public interface IMbValue {
		/** @return the value */
		int getValue();

		/** @param value the value */
		void setValue(int value);
	}

	@BeforeClass
	public static void beforeClass() throws Exception {
		name = new ObjectName("addc:Type=Test");
		adaptor = new JMXAdaptorFactory();
		JMXConfig config = adaptor.getConfig();
		// Both are set before initialize(), so the server is started with the credential and
		// access checks from the config.
		adaptor.setAuthenticator(config.getJmxAuthenticator());
		adaptor.setAccessController(config.getAccessController());
		adaptor.initialize();
		// The anonymous bean keeps its value in memory, so a change made through one connection is
		// seen through the other.
		MBeanServerHelper.getInstance().registerStandardMBean(new StandardMBean(new IMbValue() {
			private int value = 1;

			@Override
			public int getValue() {
				return value;
			}

			@Override
			public void setValue(final int value) {
				this.value = value;
			}
		}, IMbValue.class), name);
	}

	@AfterClass
	public static void afterClass() {
		adaptor.shutdown();
	}

	private static JMXConnector connect(final String user, final String passwd) throws Exception {
		return JMXConnectorFactory.connect(adaptor.getServiceUrl(),
				Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { user, passwd }));
	}

	@Test
	public void checkAccessLevels() throws Exception {
		// Both connections stay open together; the admin's write of 2 is then read back through
		// the monitor's connection.
		try (JMXConnector admin = connect("admin", "secret"); JMXConnector monitor = connect("monitor", "look")) {
			admin.getMBeanServerConnection().setAttribute(name, new Attribute("Value", 2));
			MBeanServerConnection mon = monitor.getMBeanServerConnection();
			assertEquals(2, mon.getAttribute(name, "Value"));
			try {
				mon.setAttribute(name, new Attribute("Value", 3));
				fail();
			} catch (SecurityException e) {
				// The refused write must leave the attribute at 2.
				assertEquals(2, mon.getAttribute(name, "Value"));
			}
		}
	}

	@Test(expected = SecurityException.class)
	public void checkWrongPassword() throws Exception {
		// The bad password is refused while connecting, so close() is never reached.
		connect("admin", "wrong").close();
	}
}
