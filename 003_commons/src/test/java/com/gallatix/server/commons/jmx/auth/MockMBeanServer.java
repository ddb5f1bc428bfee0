package com.gallatix.server.commons.jmx.auth;

import com.gallatix.commons.jmx.auth.JMXAccessController;

import javax.management.Attribute;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * An MBeanServer for tests: every attribute reads as "attribute" and setting one does nothing.
 * It reuses the forwarding base class for the rest of the interface and grants every access.
 */
public class MockMBeanServer extends JMXAccessController {

    /** An object name to use in the tests. */
    public static ObjectName testObjName;

    static {
        try {
            // A malformed name here would fail class initialisation and every test that touches
            // testObjName.
            testObjName = new ObjectName("addc:Type=Test");
        } catch (MalformedObjectNameException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void checkAccess(AccessType requiredAccess) {
        // every access is granted
    }

    @Override
    public Object getAttribute(ObjectName name, String attribute) {
        return "attribute";
    }

    @Override
    public void setAttribute(ObjectName name, Attribute attribute) {
        // nothing to set
    }
}
