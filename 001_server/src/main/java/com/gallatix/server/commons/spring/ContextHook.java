/*
 * Ties a Spring context to an optional lifecycle listener bean named applicationLifecycle. The
 * constructor sends contextReady straight away. shutdown then sends contextClosing, closes the
 * context and sends contextShutdown, in that order. As a Thread, run performs the same shutdown,
 * so it can happen on a separate thread or through a direct call.
 */
package com.gallatix.server.commons.spring;

import com.gallatix.commons.Mutex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.AbstractApplicationContext;

public class ContextHook extends Thread {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContextHook.class);

    private final AbstractApplicationContext context;
    private ApplicationLifecyleBean contextListener;
    /**
     * Serialises shutdown calls, so a direct call and run cannot close the context at the same
     * time.
     */
    private final Mutex mutex = new Mutex();

    public ContextHook(AbstractApplicationContext context) {
        this.context = context;
        // The listener is optional: without a bean of this name, contextListener stays null and
        // every notification is skipped.
        if (context.containsBean("applicationLifecycle")) {
            this.contextListener = context.getBean("applicationLifecycle", ApplicationLifecyleBean.class);
            LOGGER.info("Found lifecycle listener invoke contextReady");
            this.contextListener.contextReady();
        }
    }

    public void shutdown() {
        synchronized (mutex) {
            // After the first close the context is no longer active, so a repeated call, such as
            // run after an explicit shutdown, does nothing.
            if (context.isActive()) {
                if (this.contextListener != null) {
                    LOGGER.info("Context is active, invoke contextClosing()");
                    this.contextListener.contextClosing();
                }
                LOGGER.info("Close context");
                context.close();
                if (this.contextListener != null) {
                    LOGGER.info("Context is closed, invoke contextShutdown()");
                    this.contextListener.contextShutdown();
                }
                LOGGER.info("Context is closed");
            }
        }
    }

    @Override
    public void run() {
        this.shutdown();
    }
}
