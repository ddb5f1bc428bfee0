/*
 * Local CORBA object for tests: _non_existent reports the opposite of the flag setExists last
 * stored.
 */
package com.gallatix.server.commons.monitored;

import org.omg.CORBA.LocalObject;

/**
 * CORBA object whose _non_existent answer the test sets.
 */
public class MockCorbaObject extends LocalObject
{
    private static final long serialVersionUID = 1L;
    /**
     * Starts false, so the object reports non-existent until set.
     */
    private volatile boolean exists;

    public void setExists(boolean exists)
    {
        this.exists = exists;
    }

    @Override
    public boolean _non_existent()
    {
        return !exists;
    }
}
