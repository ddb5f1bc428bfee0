package com.gallatix.server;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Tests the AppContextHelper class.
 *
 */
@SuppressWarnings("nls")
public class AppContextTest
{
    // Private Attributes --------------------------------------------------------------------------------------------------------

    /** The ApplicationContext to assign. */
    private ApplicationContext context;

    /** The context loader helper to use. */
    private AppContextHelper helper;

    // Public Methods ------------------------------------------------------------------------------------------------------------

    /**
     * Sets up the test.
     *
     * @throws Exception if a problem occurs.
     *
     */
    @Before
    public void before() throws Exception
    {
        // A fresh context per test lets assertSame tell this run's context apart from one left by
        // an earlier test.
        context = new GenericApplicationContext();
        // getInstance is shared across tests, so whatever one test sets stays visible to the next.
        helper = AppContextHelper.getInstance();
    }

    /**
     * Tests the assignment of the ApplicationContext.
     *
     * @throws Exception if a problem occurs.
     *
     */
    @Test
    public void checkGetAndSetSameThread() throws Exception
    {
        helper.setAppContext(context);
        Assert.assertNotNull(helper.getAppContext());
        Assert.assertSame(context, helper.getAppContext());
    }

    /**
     * Tests the assignment of the ApplicationContext from a different class loader.
     *
     * @throws Exception if a problem occurs.
     *
     */
    @Test
    public void checkDifferentClassLoaders() throws Exception
    {
        helper.setAppContext(context);
        ClassLoader cl = new ClassLoader() {
        };

        // Distinct hash codes give some evidence that the anonymous loader is a separate object
        // from the system loader.
        int sysHash = ClassLoader.getSystemClassLoader().hashCode();
        int clHash = cl.hashCode();
        Assert.assertNotEquals(sysHash, clHash);
        // Changes the thread's context loader, which the helper must ignore when returning the
        // stored context.
        Thread.currentThread().setContextClassLoader(cl);
        Assert.assertNotEquals(ClassLoader.getSystemClassLoader(), Thread.currentThread().getContextClassLoader());
        Assert.assertEquals(cl, Thread.currentThread().getContextClassLoader());

        Assert.assertSame(context, helper.getAppContext());

        // Resets the loader so later tests on this thread do not inherit the anonymous one.
        Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());

        Assert.assertSame(context, helper.getAppContext());
    }
}
