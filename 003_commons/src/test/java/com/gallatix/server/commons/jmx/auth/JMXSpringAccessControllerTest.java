/*
 * Checks that JMXSpringAccessController grants or refuses MBean attribute reads and writes
 * according to the role string held by the current JAAS Subject. Each test replaces the static
 * Subject.getSubject with a PowerMock stub, returning either null or a mock subject whose private
 * credentials hold one role name. It then calls getAttribute or setAttribute against a
 * MockMBeanServer. The outcomes show the rules: monitor may read, admin may read and write, and
 * any other value gets a SecurityException with one fixed message.
 */
package com.gallatix.server.commons.jmx.auth;

import java.security.AccessControlContext;
import java.util.HashSet;
import java.util.Set;

import javax.management.Attribute;
import javax.security.auth.Subject;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;

@RunWith(PowerMockRunner.class)
public class JMXSpringAccessControllerTest {
	/**
	 * Rebuilt before every test, so no state carries over from one test to the next.
	 */
	private JMXSpringAccessController jmxAccess;
		
	
	@Before
	public void before() throws Exception {
		// The role names come in the order admin, then monitor; the credential strings put into
		// each mock subject are compared with these.
		jmxAccess = new JMXSpringAccessController("JmxAdmin","JmxMonitor");
		// Once access is granted, the "attribute" value asserted in the read tests comes back
		// through this server.
		jmxAccess.setMBeanServer(new MockMBeanServer());
	}
	
	@Test
	@PrepareForTest({Subject.class})
	@PowerMockIgnore("com.gallatix.commons.i18n.*")
	public void checkAccessLogin() throws Exception {
	    PowerMockito.mockStatic(Subject.class);
	    // No subject is returned for any context, and the read below must still succeed.
	    PowerMockito.when(Subject.getSubject(Matchers.any(AccessControlContext.class))).thenReturn(null);

	    Assert.assertEquals("attribute", jmxAccess.getAttribute(MockMBeanServer.testObjName, "der"));
	}
	
	@Test
	@PrepareForTest({Subject.class})
	@PowerMockIgnore("com.gallatix.commons.i18n.*")
	public void checkAccessReadMonitor() throws Exception {
		PowerMockito.mockStatic(Subject.class);
		Subject subject = PowerMockito.mock(Subject.class);
	    PowerMockito.when(Subject.getSubject(Matchers.any(AccessControlContext.class))).thenReturn(subject);
	    Set<Object> creds = new HashSet<Object>();
	    creds.add("JmxMonitor");
	    // The subject's private credentials carry only the monitor role string.
	    PowerMockito.when(subject.getPrivateCredentials()).thenReturn(creds);

	    // A monitor may read.
	    Assert.assertEquals("attribute", jmxAccess.getAttribute(MockMBeanServer.testObjName, "der"));
	}
	
	@Test
	@PrepareForTest({Subject.class})
	@PowerMockIgnore("com.gallatix.commons.i18n.*")
	public void checkAccessReadAdmin() throws Exception {
		PowerMockito.mockStatic(Subject.class);
		Subject subject = PowerMockito.mock(Subject.class);
	    PowerMockito.when(Subject.getSubject(Matchers.any(AccessControlContext.class))).thenReturn(subject);
	    Set<Object> creds = new HashSet<Object>();
	    creds.add("JmxAdmin");
	    PowerMockito.when(subject.getPrivateCredentials()).thenReturn(creds);
	    
	    // An admin may read as well as write.
	    Assert.assertEquals("attribute", jmxAccess.getAttribute(MockMBeanServer.testObjName, "der"));
	}
	
	@Test
	@PrepareForTest({Subject.class})
	@PowerMockIgnore("com.gallatix.commons.i18n.*")
	public void checkAccessReadDenied() throws Exception {
		PowerMockito.mockStatic(Subject.class);
		Subject subject = PowerMockito.mock(Subject.class);
	    PowerMockito.when(Subject.getSubject(Matchers.any(AccessControlContext.class))).thenReturn(subject);
	    Set<Object> creds = new HashSet<Object>();
	    // A string that matches neither configured role.
	    creds.add("fred");
	    PowerMockito.when(subject.getPrivateCredentials()).thenReturn(creds);

	    try {
	    	jmxAccess.getAttribute(MockMBeanServer.testObjName, "der");
	    	// Reached only if no SecurityException was thrown, which turns an unexpected grant
	    	// into a failure.
	    	Assert.fail();
	    }
	    catch (SecurityException e) {
	    	// Denied reads and denied writes use this same message.
	    	Assert.assertEquals("Access denied: Invalid access level for requested MBeanServer operation.", e.getMessage());
		}
	}
	
	@Test
	@PrepareForTest({Subject.class})
	@PowerMockIgnore("com.gallatix.commons.i18n.*")
	public void checkAccessWriteMonitor() throws Exception {
		PowerMockito.mockStatic(Subject.class);
		Subject subject = PowerMockito.mock(Subject.class);
	    PowerMockito.when(Subject.getSubject(Matchers.any(AccessControlContext.class))).thenReturn(subject);
	    Set<Object> creds = new HashSet<Object>();
	    creds.add("JmxMonitor");
	    PowerMockito.when(subject.getPrivateCredentials()).thenReturn(creds);

	    try {
	    	// Monitor level covers reads only, so this write must be refused.
	    	jmxAccess.setAttribute(MockMBeanServer.testObjName, new Attribute("der", "who?"));
	    	Assert.fail();
	    }
	    catch (SecurityException e) {
	    	Assert.assertEquals("Access denied: Invalid access level for requested MBeanServer operation.", e.getMessage());
		}
	}
	
	@Test
	@PrepareForTest({Subject.class})
	@PowerMockIgnore("com.gallatix.commons.i18n.*")
	public void checkAccessWriteAdmin() throws Exception {
		PowerMockito.mockStatic(Subject.class);
		Subject subject = PowerMockito.mock(Subject.class);
	    PowerMockito.when(Subject.getSubject(Matchers.any(AccessControlContext.class))).thenReturn(subject);
	    Set<Object> creds = new HashSet<Object>();
	    creds.add("JmxAdmin");
	    PowerMockito.when(subject.getPrivateCredentials()).thenReturn(creds);

	    // Passes as long as no exception is thrown; admin is the only role that may write.
	    jmxAccess.setAttribute(MockMBeanServer.testObjName, new Attribute("der", "who?"));
	}
	
	@Test
	@PrepareForTest({Subject.class})
	@PowerMockIgnore("com.gallatix.commons.i18n.*")
	public void checkAccessWriteDenied() throws Exception {
		PowerMockito.mockStatic(Subject.class);
		Subject subject = PowerMockito.mock(Subject.class);
	    PowerMockito.when(Subject.getSubject(Matchers.any(AccessControlContext.class))).thenReturn(subject);
	    Set<Object> creds = new HashSet<Object>();
	    creds.add("fred");
	    PowerMockito.when(subject.getPrivateCredentials()).thenReturn(creds);

	    try {
	    	// An unknown role may not write either, and it gets the same message.
	    	jmxAccess.setAttribute(MockMBeanServer.testObjName, new Attribute("der", "who?"));
	    	Assert.fail();
	    }
	    catch (SecurityException e) {
	    	Assert.assertEquals("Access denied: Invalid access level for requested MBeanServer operation.", e.getMessage());
		}
	}
}
