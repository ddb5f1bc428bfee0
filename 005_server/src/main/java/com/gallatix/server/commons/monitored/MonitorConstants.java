/*
 * Holds configuration keys and their default values for the monitoring lease time in seconds and
 * the alert-on-fail count.
 */
package com.gallatix.server.commons.monitored;

public final class MonitorConstants {
	
	public static final String MONITOR_LEASETIME = "monitor.object.leasetime.seconds";
	public static final String MONITOR_ALERTONFAILCOUNT = "monitor.object.alert.onFailCount";
	
	public static final int DEF_LEASETIME = 90;
	public static final int DEF_ALERTONFAILCOUNT = 10;
	
	private MonitorConstants() {
		// purely static class
	}

}
