/*
 * Checks MonitoringClientState on its own, built each time over a MockNotifier with the value 2.
 * One test checks that a new state has every flag false and a zero failure counter. Each flag test
 * sets one flag and reads it back. The last test drives the connection-failure counter up and
 * checks that one alert was raised after it reached 2.
 */
package com.gallatix.server.commons.monitored;

import com.gallatix.commons.alerts.MockNotifier;
import com.gallatix.commons.alerts.Notifier;

import org.junit.Assert;
import org.junit.Test;

public class MonitoringClientStateTest
{
    @Test
    public void checkCtor() throws Exception
    {
        Notifier notifier = new MockNotifier("Test");
        MonitoringClientState state = new MonitoringClientState(notifier, 2);
        Assert.assertNotNull(state);
        Assert.assertFalse(state.isShutdown());
        Assert.assertFalse(state.isStarted());
        Assert.assertFalse(state.isConnected());
        Assert.assertFalse(state.isRegistered());
        // A fresh state counts no connection failures.
        Assert.assertEquals(0, state.getConnFailCounter());
    }

    @Test
    public void checkStart() throws Exception
    {
        Notifier notifier = new MockNotifier("Test");
        MonitoringClientState state = new MonitoringClientState(notifier, 2);
        state.setStarted(true);
        Assert.assertTrue(state.isStarted());
    }

    @Test
    public void checkRegister() throws Exception
    {
        Notifier notifier = new MockNotifier("Test");
        MonitoringClientState state = new MonitoringClientState(notifier, 2);
        state.setRegistered(true);
        Assert.assertTrue(state.isRegistered());
    }

    @Test
    public void checkConnect() throws Exception
    {
        Notifier notifier = new MockNotifier("Test");
        MonitoringClientState state = new MonitoringClientState(notifier, 2);
        state.setConnected(true);
        Assert.assertTrue(state.isConnected());
    }

    @Test
    public void checkShutdown() throws Exception
    {
        Notifier notifier = new MockNotifier("Test");
        MonitoringClientState state = new MonitoringClientState(notifier, 2);
        state.setShutdown(true);
        Assert.assertTrue(state.isShutdown());
    }

    @Test
    public void checkConnFail() throws Exception
    {
        MockNotifier notifier = new MockNotifier("Test");
        MonitoringClientState state = new MonitoringClientState(notifier, 2);
        Assert.assertEquals(0, state.getConnFailCounter());
        // Each call adds one to the counter, whatever the exception is.
        state.incConnFailCounter(new Exception("Test Message"));
        Assert.assertEquals(1, state.getConnFailCounter());
        state.incConnFailCounter(new Exception("Test Message"));
        Assert.assertEquals(2, state.getConnFailCounter());
        // With the state built over 2, two failures in a row produce exactly one alert on the
        // notifier, traced as 0, then 1, then 2 failures.
        Assert.assertEquals(1, notifier.getAlertCount());
        state.resetConnFailCounter();
        // Resetting brings the counter back to zero.
        Assert.assertEquals(0, state.getConnFailCounter());
    }
}
