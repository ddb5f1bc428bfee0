package com.gallatix.server.commons;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests the ServiceState class.
 *
 */
@SuppressWarnings("nls")
public class ServiceStateTest
{
    /**
     * Checks the constructor.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkCtor() throws Exception
    {
        // A new state starts STOPPED, with no exception and a latch count of 1, so a single
        // countDown releases waiters.
        ServiceState state = new ServiceState();
        Assert.assertEquals(ServiceStatus.STOPPED, state.getStatus());
        Assert.assertNull(state.getException());
        Assert.assertNotNull(state.getLatch());
        Assert.assertEquals(1, state.getLatch().getCount());
    }

    /**
     * Checks the countdown and the state of the latch.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkCountdpwn() throws Exception
    {
        ServiceState state = new ServiceState();
        Assert.assertNotNull(state.getLatch());
        Assert.assertEquals(1, state.getLatch().getCount());
        state.countDown();
        // One countDown brings the latch to zero and it stays there.
        Assert.assertEquals(0, state.getLatch().getCount());
    }

    /**
     * Checks the various state settings.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkSates() throws Exception
    {
        ServiceState state = new ServiceState();
        Assert.assertEquals(ServiceStatus.STOPPED, state.getStatus());
        // Any status can be set in any order; no transition rule is enforced in this sequence.
        state.setStatus(ServiceStatus.STARTING);
        Assert.assertEquals(ServiceStatus.STARTING, state.getStatus());
        state.setStatus(ServiceStatus.STARTED);
        Assert.assertEquals(ServiceStatus.STARTED, state.getStatus());
        state.setStatus(ServiceStatus.ABORTED);
        Assert.assertEquals(ServiceStatus.ABORTED, state.getStatus());
        // The exception can be set whatever the status is, even after ABORTED.
        Exception e = new Exception("test error");
        state.setException(e);
        Assert.assertNotNull(state.getException());
        Assert.assertEquals("test error", state.getException().getMessage());
    }

    /**
     * Checks the countdown and the state of the latch with asynchronous steps..
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkLatch() throws Exception
    {
        final ServiceState state = new ServiceState();

        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The delay makes the main thread block in waitForMe before countDown runs.
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                }
                state.countDown();
            }
        });
        // Checked before start so the count is known to be 1 before the worker can run.
        Assert.assertEquals(1, state.getLatch().getCount());
        thread.start();
        // Blocks until the worker counts down; if countDown were never called this test would
        // hang.
        state.waitForMe();
        Assert.assertEquals(0, state.getLatch().getCount());
    }
}
