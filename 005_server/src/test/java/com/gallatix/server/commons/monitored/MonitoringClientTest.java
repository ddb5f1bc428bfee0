/*
 * Tests MonitoringClient against a MockMonitor reached through a mocked ORB, checking what it
 * registers and when it starts, refreshes and stops. before() stubs ORB.init,
 * resolve_initial_references and MonitorHelper.narrow to return the mock ORB and the MockMonitor,
 * so the client talks only to that monitor. Each test sets the client's own corbaloc, starts it
 * and waits for the monitor to list it. The tests then check the monitor's start, refresh and stop
 * counts, shut the client down, and confirm the monitor's list empties. Results are read through
 * AssertWaiter because they may show up on the monitor only after start or shutdown returns.
 */
package com.gallatix.server.commons.monitored;

import com.gallatix.commons.alerts.MockNotifier;
import com.gallatix.commons.iiop.OrbHolder;
import com.gallatix.server.commons.ManagedObject;
import com.gallatix.server.monitoring.MonitorHelper;
import com.gallatix.test.AssertWaiter;
import com.gallatix.test.Asserter;

import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.omg.CORBA.ORB;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;

@RunWith(PowerMockRunner.class)
@PowerMockIgnore( { "javax.management.*", "com.gallatix.commons.i18n.*, com.sun.org.apache.xerces.internal.jaxp.*" } )
@PrepareForTest( value = { MonitorHelper.class, ORB.class } )
public class MonitoringClientTest
{
    // CLOC1 is the corbaloc the client registers with the monitor, and CLOC2 is the corbaloc of an
    // extra managed component.
    private static final String CLOC1 = "corbaloc:iiop:1.2@localhost:6666/Test/Test/Test";
    private static final String CLOC2 = "corbaloc:iiop:1.2@somewhere:6666/Test/NotTest/ImplName";

    private MonitoringClient monitoringClient;
    private MockNotifier notifier;
    private ORB orb;
    MockMonitor monitor;
    
    @Before
    public void before() throws Exception
    {
        notifier = new MockNotifier("test");

        monitor = new MockMonitor();
        
        PowerMockito.mockStatic(ORB.class);
        
        // Monitor
        PowerMockito.mockStatic(MonitorHelper.class);
        
        // ORB
        orb = PowerMockito.mock(ORB.class);
        // The mock ORB goes into the shared OrbHolder, and after() resets the holder so that no
        // later test sees this mock.
        OrbHolder.getInstance().setOrb(orb);

        PowerMockito.when(ORB.init(Matchers.any(String[].class), Matchers.any(Properties.class))).thenReturn(orb);
        PowerMockito.when(orb.resolve_initial_references(Matchers.any(String.class))).thenReturn(monitor);
        PowerMockito.when(MonitorHelper.narrow(Matchers.any(org.omg.CORBA.Object.class))).thenReturn(monitor);
        
        // The client is built directly here, with the test's MockNotifier and the values 1 and 1.
        monitoringClient = new MonitoringClient(notifier, 1, 1);
    }

    @After
    public void after() throws Exception
    {
        // Shutdown runs here even when the test already called it, so that a test failing partway
        // still stops the client before the ORB is shut down.
        monitoringClient.shutdown();
        orb.shutdown(true);
        OrbHolder.getInstance().reset();
    }

    @Test
    public void checkNoObjects() throws Exception
    {        
        monitoringClient.setMonitoredCobaloc(CLOC1);
        monitoringClient.start();
        Thread.sleep(200);
        AssertWaiter.retryAssert(120, 100, new Asserter()
        {
            @Override
            public void test() throws Exception
            {
                // Only the client's own corbaloc is expected to reach the monitor's list.
                Assert.assertTrue(Arrays.asList(monitor.listMonitoredComponents()).contains(CLOC1));
            }
        });
        // Once registered, the monitor has seen one start and one refresh and no stop.
        Assert.assertEquals(1, monitor.getStartCount());
        Assert.assertEquals(1, monitor.getRefreshCount());
        Assert.assertEquals(0, monitor.getStopCount());
        monitoringClient.shutdown();
        AssertWaiter.retryAssert(10, 50, new Asserter()
        {
            @Override
            public void test() throws Exception
            {
                // Shutdown removes the client's corbaloc from the monitor.
                Assert.assertTrue(Arrays.asList(monitor.listMonitoredComponents()).isEmpty());
            }
        });
        Assert.assertEquals(1, monitor.getStartCount());
        Assert.assertEquals(1, monitor.getRefreshCount());
        // Shutdown adds one stop and leaves the start and refresh counts unchanged.
        Assert.assertEquals(1, monitor.getStopCount());
    }

    @Test
    public void checkWithExtraObjects() throws Exception
    {
        monitoringClient.setMonitoredCobaloc(CLOC1);
        monitoringClient.start();
        Thread.sleep(200);
        AssertWaiter.retryAssert(100, 50, new Asserter()
        {
            @Override
            public void test() throws Exception
            {
                Assert.assertEquals(1, monitor.listMonitoredComponents().length);
                Assert.assertTrue(Arrays.asList(monitor.listMonitoredComponents()).contains(CLOC1));
            }
        });
        Assert.assertEquals(1, monitor.getStartCount());
        Assert.assertEquals(1, monitor.getRefreshCount());
        Assert.assertEquals(0, monitor.getStopCount());
        MockCorbaObject mobj = new MockCorbaObject();
        mobj.setExists(true);
        // The added component reports that it exists, so it stays tracked by the client.
        monitoringClient.addComponent(new ManagedObject("ObjectOID", mobj, CLOC2));
        Thread.sleep(100);
        AssertWaiter.retryAssert(100, 50, new Asserter()
        {
            @Override
            public void test() throws Exception
            {
                // Adding a component does not change what the monitor lists, which is still only
                // CLOC1.
                Assert.assertEquals(1, monitor.listMonitoredComponents().length);
                Assert.assertTrue(Arrays.asList(monitor.listMonitoredComponents()).contains(CLOC1));
            }
        });
        Assert.assertEquals(1, monitor.getStartCount());
        Assert.assertEquals(1, monitor.getRefreshCount());
        // Adding a component does not trigger another start or refresh on the monitor.
        Assert.assertEquals(0, monitor.getStopCount());
        // The component is tracked by the client itself and read back from
        // getMonitoredComponentCorbalocs.
        Assert.assertTrue(Arrays.asList(monitoringClient.getMonitoredComponentCorbalocs()).contains(CLOC2));
        monitoringClient.shutdown();
        AssertWaiter.retryAssert(10, 50, new Asserter()
        {
            @Override
            public void test() throws Exception
            {
                Assert.assertTrue(Arrays.asList(monitor.listMonitoredComponents()).isEmpty());
            }
        });
        Assert.assertEquals(1, monitor.getStartCount());
        Assert.assertEquals(1, monitor.getRefreshCount());
        Assert.assertEquals(1, monitor.getStopCount());
        // Shutdown also clears the client's own component list, not just the monitor's.
        Assert.assertTrue(Arrays.asList(monitoringClient.getMonitoredComponentCorbalocs()).isEmpty());
    }
}
