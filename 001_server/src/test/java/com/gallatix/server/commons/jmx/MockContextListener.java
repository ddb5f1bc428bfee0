/*
 * Lifecycle bean stub that records how far the Spring context has progressed as a ServiceStatus,
 * which tests can poll through getState. It is STOPPED until the context is injected, STARTING
 * after injection, STARTED on contextReady and STOPPED again on contextShutdown.
 */
package com.gallatix.server.commons.jmx;

import com.gallatix.server.commons.ServiceStatus;
import com.gallatix.server.commons.spring.ApplicationLifecyleBean;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class MockContextListener implements ApplicationLifecyleBean, ApplicationContextAware
{
    private ServiceStatus state = ServiceStatus.STOPPED;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        state = ServiceStatus.STARTING;
    }

    @Override
    public void contextReady()
    {
        this.state = ServiceStatus.STARTED;
    }

    /**
     * Closing leaves the state unchanged, so it stays STARTED until contextShutdown runs.
     */
    @Override
    public void contextClosing()
    {

    }

    @Override
    public void contextShutdown()
    {
        this.state = ServiceStatus.STOPPED;
    }

    public ServiceStatus getState()
    {
        return state;
    }
}
