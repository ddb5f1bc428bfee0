package com.gallatix.server.commons.spring;

/**
 * Allows beans to listen in to application lifecycle events
 *
 */
public interface ApplicationLifecyleBean {

    /**
     * Called to notify the bean that the application context is ready
     */
    void contextReady();

    /**
     * Called to notify the bean that the application context is preparing to close
     */
    void contextClosing();

    /**
     * Called to notify the bean that the application context is shutdown
     */
    void contextShutdown();
}
