package com.gallatix.server.monitoring.stub;

import static org.junit.Assert.assertArrayEquals;

import com.gallatix.server.monitoring.Monitor;
import com.gallatix.server.monitoring.MonitorHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.ORB;

/**
 * Test of the stand-in that replaces the Monitoring Service, reached over IIOP at its short corbaloc.
 */
public class MonitoringServerTest {
    private final MonitoringServer server = new MonitoringServer("localhost", 19870, 10);
    private ORB orb;

    @Before
    public void setUp() throws Exception {
        server.start();
        orb = ORB.init(new String[0], null);
    }

    @After
    public void tearDown() {
        orb.shutdown(true);
        server.stop();
    }

    @Test
    public void registersAndRemovesComponents() {
        Monitor monitor = MonitorHelper.narrow(orb.string_to_object("corbaloc:iiop:1.2@localhost:19870/MonitoringService"));
        String component = "corbaloc:iiop:1.2@localhost:19879/Svc/SvcPOA/Monitored";
        monitor.componentStarts(component, 30);
        assertArrayEquals(new String[] {component}, monitor.listMonitoredComponents());
        monitor.componentStops(component);
        assertArrayEquals(new String[0], monitor.listMonitoredComponents());
    }
}
