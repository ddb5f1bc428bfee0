/*
 * Tests MonitoredImpl against its own MonitoringClient, with the ORB and MonitorHelper statics
 * stubbed so that every CORBA lookup ends at an in-memory MockMonitor. before() must register the
 * mock ORB and the Spring context before MonitoredImpl is built, and stub the statics before the
 * client is taken from it. The single test adds a component backed by a MockCorbaObject whose
 * exists flag it toggles. It then checks that ping passes, then fails with a "has been destroyed"
 * entry, and that the failed component is dropped from monitoredComponents.
 */
package com.gallatix.server.commons.monitored;

import com.gallatix.commons.iiop.OrbHolder;
import com.gallatix.server.AppContextHelper;
import com.gallatix.server.commons.ManagedObject;
import com.gallatix.server.monitoring.MonitorHelper;
import com.gallatix.server.monitoring.MonitoredException;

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
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * ORB and MonitorHelper are prepared for test so that their static init and narrow methods can be
 * stubbed below.
 */
@RunWith(PowerMockRunner.class)
@PowerMockIgnore( { "javax.management.*", "com.gallatix.commons.i18n.*", "com.sun.org.apache.xerces.internal.jaxp.*" } )
@PrepareForTest( value = { MonitorHelper.class, ORB.class } )
public class MonitoredImplTest
{
    private static final String CLOC1 = "corbaloc:iiop:1.2@localhost:6666/Test/Test/Test";
    private static final String CLOC2 = "corbaloc:iiop:1.2@somewhere:6666/Test/NotTest/ImplName";
    private AbstractApplicationContext context;
    private MonitoredImpl monitored;
    private MonitoringClient monitoringClient;
    private ORB orb;
    private MockMonitor monitor;

    @Before
    public void before() throws Exception
    {
        // ORB
        PowerMockito.mockStatic(ORB.class);
        orb = PowerMockito.mock(ORB.class);
        // The mock ORB is put in the shared OrbHolder, and after() resets the holder so that no
        // later test sees this mock.
        OrbHolder.getInstance().setOrb(orb);
        
        // Monitor
        PowerMockito.mockStatic(MonitorHelper.class);

        // SUT
        context = new ClassPathXmlApplicationContext("classpath:orb.xml");
        AppContextHelper.getInstance().setAppContext(context);
        monitored = new MonitoredImpl();

        monitor = new MockMonitor();

        // Set up Mocks
        PowerMockito.when(ORB.init(Matchers.any(String[].class), Matchers.any(Properties.class))).thenReturn(orb);
        PowerMockito.when(orb.resolve_initial_references(Matchers.any(String.class))).thenReturn(monitor);
        PowerMockito.when(MonitorHelper.narrow(Matchers.any(org.omg.CORBA.Object.class))).thenReturn(monitor);

        // The client comes from the object under test, so components added to it are the ones
        // monitored reports and pings.
        monitoringClient = monitored.getMonitoringClient();
    }

    @After
    public void after() throws Exception
    {
        context.close();
        // The client is shut down after the context is closed and before the ORB is shut down and
        // the holder reset.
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
        // The corbaloc set through setMonitoredCobaloc is not counted, so the list stays empty
        // until a component is added.
        Assert.assertEquals(0, monitored.monitoredComponents().length);

        MockCorbaObject cobj = new MockCorbaObject();
        cobj.setExists(true);
        ManagedObject mo = new ManagedObject("ObjectOID", cobj, CLOC2);
        monitoringClient.addComponent(mo);
        Assert.assertEquals(1, monitored.monitoredComponents().length);
        Assert.assertEquals(CLOC2, monitored.monitoredComponents()[0]);

        // This ping passes because the component's CORBA object still reports that it exists.
        monitored.ping();

        cobj.setExists(false);

        try
        {
            monitored.ping();
            Assert.fail();
        }
        catch (MonitoredException e)
        {
            // The failure names the component by its corbaloc with " has been destroyed" appended.
            Assert.assertTrue(Arrays.asList(e.failedComponents).contains(CLOC2 + " has been destroyed"));
        }

        // After the failed ping the destroyed component is no longer listed.
        Assert.assertEquals(0, monitored.monitoredComponents().length);
    }
}
