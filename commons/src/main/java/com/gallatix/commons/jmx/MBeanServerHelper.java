package com.gallatix.commons.jmx;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the MBeanServer of the process: the platform one when the system property
 * "jmx.helper.platform.mbs" is true, else one of its own.
 */
public final class MBeanServerHelper {

	/**
	 * System property that selects the platform MBeanServer.
	 */
	public static final String PLATFORM_MBS = "jmx.helper.platform.mbs";

	private static final Logger LOGGER = LoggerFactory.getLogger(MBeanServerHelper.class);

	private static MBeanServerHelper instance;

	private final MBeanServer mbeanServer;

	private MBeanServerHelper() {
		// The property is read once, on the first getInstance, so a later change is ignored.
		// Boolean.getBoolean is true only for "true", in any case.
		if (Boolean.getBoolean(PLATFORM_MBS)) {
			mbeanServer = ManagementFactory.getPlatformMBeanServer();
		} else {
			// A server of its own keeps the MBeans of this helper apart from the platform ones.
			// MBeanServerFactory keeps a reference to it, so findMBeanServer returns it.
			mbeanServer = MBeanServerFactory.createMBeanServer();
		}
	}

	/**
	 * @return the single instance
	 */
	public static synchronized MBeanServerHelper getInstance() {
		if (instance == null) {
			instance = new MBeanServerHelper();
		}
		return instance;
	}

	/**
	 * @return the MBeanServer
	 */
	public MBeanServer getMBeanServer() {
		return mbeanServer;
	}

	/**
	 * Registers an MBean; a name already registered is replaced. Errors are logged, not thrown.
	 * 
	 * @param mbean
	 *            the MBean
	 * @param name
	 *            its object name
	 */
	public void registerStandardMBean(final StandardMBean mbean, final String name) {
		try {
			// A malformed name is logged, and nothing is registered.
			registerStandardMBean(mbean, new ObjectName(name));
		} catch (MalformedObjectNameException e) {
			LOGGER.error("Invalid MBean name {}", name, e);
		}
	}

	/**
	 * Registers an MBean; a name already registered is replaced. Errors are logged, not thrown.
	 * 
	 * @param mbean
	 *            the MBean
	 * @param name
	 *            its object name
	 */
	public synchronized void registerStandardMBean(final StandardMBean mbean, final ObjectName name) {
		// The lock covers only registrations made through this helper. One made directly on the
		// MBeanServer between the check and registerMBean still ends in
		// InstanceAlreadyExistsException, which is logged.
		try {
			if (mbeanServer.isRegistered(name)) {
				LOGGER.debug("Replacing MBean {}", name);
				// registerMBean refuses a name in use, so the old MBean is removed first.
				mbeanServer.unregisterMBean(name);
			}
			mbeanServer.registerMBean(mbean, name);
			LOGGER.debug("Registered MBean {}", name);
		} catch (InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException
				| InstanceNotFoundException e) {
			LOGGER.error("Failed to register MBean {}", name, e);
		}
	}

	/**
	 * @param name
	 *            the object name of the MBean to remove
	 * @throws InstanceNotFoundException
	 *             if no such MBean is registered
	 * @throws MBeanRegistrationException
	 *             if the MBean refuses
	 */
	public void unregisterMBean(final ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {
		// Unlike registration, failures here reach the caller.
		mbeanServer.unregisterMBean(name);
	}
}
