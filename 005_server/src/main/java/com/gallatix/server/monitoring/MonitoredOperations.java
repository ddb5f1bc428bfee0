package com.gallatix.server.monitoring;

/**
 * Operations a Monitored servant or tie delegate must implement.
 */
public interface MonitoredOperations
{

  /**
   * <code>monitoredComponents()</code> method returns names of Server Engines that are monitored
   */
  String[] monitoredComponents ();

  /**
   * <code>ping()</code> method is used to detect if the Server Engines are operational.
    @throws <code>MonitoredException</code> an exception containing all corbalocs for Server Engines which are monitored and are down
   */
  void ping ()
    throws MonitoredException;
}
