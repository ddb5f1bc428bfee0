/*
 * Every MBeanServer method here is a guard-then-delegate: read() or write() runs checkAccess and
 * only then hands back the wrapped server, so a refused request never reaches it. Subclasses
 * supply the policy in checkAccess; the wrapped server is installed through setMBeanServer, which
 * the connector server calls when this forwarder is attached with setMBeanServerForwarder.
 */
package com.gallatix.commons.jmx.auth;

import java.io.ObjectInputStream;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;
import javax.management.remote.MBeanServerForwarder;

/**
 * Checks the access rights of the caller before each operation on the MBeanServer it forwards to:
 * {@link AccessType#READ} before every operation that reads, {@link AccessType#WRITE} before every
 * one that changes something (setting attributes, invoking operations, creating, registering and
 * unregistering MBeans).
 */
public abstract class JMXAccessController implements MBeanServerForwarder {

	/**
	 * The access an operation needs.
	 */
	public enum AccessType {
		/** Reading. */
		READ,
		/** Changing. */
		WRITE
	}

	/**
	 * The next server in the chain; every forwarded call goes to it, and it stays null until
	 * setMBeanServer is called.
	 */
	private MBeanServer mbs;

	/**
	 * Checks that the caller has the access given.
	 * 
	 * @param requiredAccess
	 *            the access needed
	 * @throws SecurityException
	 *             if the caller lacks it
	 */
	protected abstract void checkAccess(AccessType requiredAccess) throws SecurityException;

	/**
	 * Getting and setting the wrapped server are not checked; they configure the chain rather than
	 * act on MBeans.
	 */
	@Override
	public MBeanServer getMBeanServer() {
		return mbs;
	}

	@Override
	public void setMBeanServer(final MBeanServer mbs) {
		this.mbs = mbs;
	}

	/**
	 * Keeps the check-then-call order in one place; a SecurityException from checkAccess
	 * propagates to the client unchanged.
	 */
	private MBeanServer read() {
		checkAccess(AccessType.READ);
		return mbs;
	}

	/**
	 * Same as read() with WRITE; with FileAccessController only a readwrite user passes this.
	 */
	private MBeanServer write() {
		checkAccess(AccessType.WRITE);
		return mbs;
	}

	/**
	 * All four createMBean overloads need WRITE because they add an MBean, whichever class loader
	 * or constructor arguments are used.
	 */
	@Override
	public ObjectInstance createMBean(final String className, final ObjectName name) throws ReflectionException,
			InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
		return write().createMBean(className, name);
	}

	@Override
	public ObjectInstance createMBean(final String className, final ObjectName name, final ObjectName loaderName)
			throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
			NotCompliantMBeanException, InstanceNotFoundException {
		return write().createMBean(className, name, loaderName);
	}

	@Override
	public ObjectInstance createMBean(final String className, final ObjectName name, final Object[] params,
			final String[] signature) throws ReflectionException, InstanceAlreadyExistsException,
			MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
		return write().createMBean(className, name, params, signature);
	}

	@Override
	public ObjectInstance createMBean(final String className, final ObjectName name, final ObjectName loaderName,
			final Object[] params, final String[] signature) throws ReflectionException, InstanceAlreadyExistsException,
			MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
		return write().createMBean(className, name, loaderName, params, signature);
	}

	/**
	 * Registering an existing object and unregistering both change the set of MBeans and so need
	 * WRITE.
	 */
	@Override
	public ObjectInstance registerMBean(final Object object, final ObjectName name)
			throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {
		return write().registerMBean(object, name);
	}

	@Override
	public void unregisterMBean(final ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {
		write().unregisterMBean(name);
	}

	/**
	 * Lookups of instances, names, counts and registration status only read, so a readonly user
	 * may browse the whole server.
	 */
	@Override
	public ObjectInstance getObjectInstance(final ObjectName name) throws InstanceNotFoundException {
		return read().getObjectInstance(name);
	}

	@Override
	public Set<ObjectInstance> queryMBeans(final ObjectName name, final QueryExp query) {
		return read().queryMBeans(name, query);
	}

	@Override
	public Set<ObjectName> queryNames(final ObjectName name, final QueryExp query) {
		return read().queryNames(name, query);
	}

	@Override
	public boolean isRegistered(final ObjectName name) {
		return read().isRegistered(name);
	}

	@Override
	public Integer getMBeanCount() {
		return read().getMBeanCount();
	}

	/**
	 * Both attribute getters need READ; getAttributes is checked once for the whole array, not per
	 * attribute name.
	 */
	@Override
	public Object getAttribute(final ObjectName name, final String attribute)
			throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException {
		return read().getAttribute(name, attribute);
	}

	@Override
	public AttributeList getAttributes(final ObjectName name, final String[] attributes)
			throws InstanceNotFoundException, ReflectionException {
		return read().getAttributes(name, attributes);
	}

	/**
	 * setAttributes is likewise checked once for the whole list, so a caller may attempt either
	 * every change or none.
	 */
	@Override
	public void setAttribute(final ObjectName name, final Attribute attribute) throws InstanceNotFoundException,
			AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		write().setAttribute(name, attribute);
	}

	@Override
	public AttributeList setAttributes(final ObjectName name, final AttributeList attributes)
			throws InstanceNotFoundException, ReflectionException {
		return write().setAttributes(name, attributes);
	}

	/**
	 * invoke needs WRITE for every operation, including ones that merely return data; the
	 * operation name and signature are not inspected.
	 */
	@Override
	public Object invoke(final ObjectName name, final String operationName, final Object[] params,
			final String[] signature) throws InstanceNotFoundException, MBeanException, ReflectionException {
		return write().invoke(name, operationName, params, signature);
	}

	/**
	 * The default domain and the domain list are read-level queries.
	 */
	@Override
	public String getDefaultDomain() {
		return read().getDefaultDomain();
	}

	@Override
	public String[] getDomains() {
		return read().getDomains();
	}

	/**
	 * Adding a listener, in both forms, needs only READ, so a readonly user can subscribe to
	 * notifications.
	 */
	@Override
	public void addNotificationListener(final ObjectName name, final NotificationListener listener,
			final NotificationFilter filter, final Object handback) throws InstanceNotFoundException {
		read().addNotificationListener(name, listener, filter, handback);
	}

	@Override
	public void addNotificationListener(final ObjectName name, final ObjectName listener,
			final NotificationFilter filter, final Object handback) throws InstanceNotFoundException {
		read().addNotificationListener(name, listener, filter, handback);
	}

	/**
	 * All four removeNotificationListener overloads are READ too, matching the level needed to add
	 * a listener.
	 */
	@Override
	public void removeNotificationListener(final ObjectName name, final ObjectName listener)
			throws InstanceNotFoundException, ListenerNotFoundException {
		read().removeNotificationListener(name, listener);
	}

	@Override
	public void removeNotificationListener(final ObjectName name, final ObjectName listener,
			final NotificationFilter filter, final Object handback)
			throws InstanceNotFoundException, ListenerNotFoundException {
		read().removeNotificationListener(name, listener, filter, handback);
	}

	@Override
	public void removeNotificationListener(final ObjectName name, final NotificationListener listener)
			throws InstanceNotFoundException, ListenerNotFoundException {
		read().removeNotificationListener(name, listener);
	}

	@Override
	public void removeNotificationListener(final ObjectName name, final NotificationListener listener,
			final NotificationFilter filter, final Object handback)
			throws InstanceNotFoundException, ListenerNotFoundException {
		read().removeNotificationListener(name, listener, filter, handback);
	}

	/**
	 * MBeanInfo and type checks expose metadata only and need READ.
	 */
	@Override
	public MBeanInfo getMBeanInfo(final ObjectName name)
			throws InstanceNotFoundException, IntrospectionException, ReflectionException {
		return read().getMBeanInfo(name);
	}

	@Override
	public boolean isInstanceOf(final ObjectName name, final String className) throws InstanceNotFoundException {
		return read().isInstanceOf(name, className);
	}

	/**
	 * instantiate builds objects through the server's class loading, so all four forms need WRITE
	 * even though nothing is registered.
	 */
	@Override
	public Object instantiate(final String className) throws ReflectionException, MBeanException {
		return write().instantiate(className);
	}

	@Override
	public Object instantiate(final String className, final ObjectName loaderName)
			throws ReflectionException, MBeanException, InstanceNotFoundException {
		return write().instantiate(className, loaderName);
	}

	@Override
	public Object instantiate(final String className, final Object[] params, final String[] signature)
			throws ReflectionException, MBeanException {
		return write().instantiate(className, params, signature);
	}

	@Override
	public Object instantiate(final String className, final ObjectName loaderName, final Object[] params,
			final String[] signature) throws ReflectionException, MBeanException, InstanceNotFoundException {
		return write().instantiate(className, loaderName, params, signature);
	}

	/**
	 * The deprecated deserialize methods are guarded at WRITE as well, since they load classes and
	 * build objects from caller-supplied bytes.
	 */
	@Override
	@Deprecated
	public ObjectInputStream deserialize(final ObjectName name, final byte[] data)
			throws InstanceNotFoundException, OperationsException {
		return write().deserialize(name, data);
	}

	@Override
	@Deprecated
	public ObjectInputStream deserialize(final String className, final byte[] data)
			throws OperationsException, ReflectionException {
		return write().deserialize(className, data);
	}

	@Override
	@Deprecated
	public ObjectInputStream deserialize(final String className, final ObjectName loaderName, final byte[] data)
			throws InstanceNotFoundException, OperationsException, ReflectionException {
		return write().deserialize(className, loaderName, data);
	}

	/**
	 * Class loader lookups return objects rather than changing MBeans and need only READ.
	 */
	@Override
	public ClassLoader getClassLoaderFor(final ObjectName mbeanName) throws InstanceNotFoundException {
		return read().getClassLoaderFor(mbeanName);
	}

	@Override
	public ClassLoader getClassLoader(final ObjectName loaderName) throws InstanceNotFoundException {
		return read().getClassLoader(loaderName);
	}

	/**
	 * Getting the repository needs READ, the same as the single class loader lookups above.
	 */
	@Override
	public ClassLoaderRepository getClassLoaderRepository() {
		return read().getClassLoaderRepository();
	}
}
