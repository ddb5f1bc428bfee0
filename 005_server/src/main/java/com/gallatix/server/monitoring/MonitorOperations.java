/*
 * Lists the operations a Monitor serves: start a component's lease by corbaloc with a lease time,
 * refresh it, stop it, and list the monitored corbalocs.
 */
package com.gallatix.server.monitoring;

public interface MonitorOperations {
	void componentStarts(String componentCorbaloc, int leaseTime);

	void componentRefresh(String componentCorbaloc);

	void componentStops(String componentCorbaloc);

	String[] listMonitoredComponents();

}
