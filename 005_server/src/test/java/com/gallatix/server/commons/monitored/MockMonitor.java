/*
 * Test Monitor that keeps in memory the corbalocs of components started and not yet stopped, and
 * counts start, refresh and stop calls; every method locks the instance, so counts read on one
 * thread see calls made on another.
 */
package com.gallatix.server.commons.monitored;

import com.gallatix.server.monitoring.Monitor;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.LocalObject;

/**
 * In-memory Monitor counting each call; synchronized because the client's timer thread calls it
 * while the test thread reads.
 */
public class MockMonitor extends LocalObject implements Monitor
{
    private static final long serialVersionUID = 1L;
    /**
     * Duplicates are kept; a stop removes only the first matching entry.
     */
    private final List<String> components = new ArrayList<String>();
    private int startCount;
    private int refreshCount;
    private int stopCount;

    public synchronized void componentStarts(String componentCorbaloc, int leaseTime)
    {
        components.add(componentCorbaloc);
        startCount++;
    }

    public synchronized void componentRefresh(String componentCorbaloc)
    {
        // Refresh leaves the list unchanged, so an unknown corbaloc still counts.
        refreshCount++;
    }

    public synchronized void componentStops(String componentCorbaloc)
    {
        components.remove(componentCorbaloc);
        stopCount++;
    }

    public synchronized String[] listMonitoredComponents()
    {
        return components.toArray(new String[0]);
    }

    public synchronized int getStartCount()
    {
        return startCount;
    }

    public synchronized int getRefreshCount()
    {
        return refreshCount;
    }

    public synchronized int getStopCount()
    {
        return stopCount;
    }
}
