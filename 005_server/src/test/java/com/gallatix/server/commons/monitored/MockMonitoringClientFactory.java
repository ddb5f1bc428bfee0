/*
 * Builds one MonitoringClient over a MockNotifier when the factory is constructed, and returns
 * that same instance from every getMonitoringClient call.
 */
package com.gallatix.server.commons.monitored;

import com.gallatix.commons.alerts.MockNotifier;

public class MockMonitoringClientFactory implements MonitoringClientFactory
{
    private MonitoringClient monitoringClient;

    public MockMonitoringClientFactory()
    {
        MockNotifier mockNotifier = new MockNotifier("test");
        monitoringClient = new MonitoringClient(mockNotifier, 1, 1);

    }

    public MonitoringClient getMonitoringClient()
    {
        return monitoringClient;
    }
}
