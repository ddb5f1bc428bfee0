/*
 * Logs the servlet container's server info at INFO level when the web application's context starts
 * and again when it is destroyed, giving start and stop markers in the log. It holds no state
 * beyond its logger.
 */
package com.gallatix.server.commons.spring.mvc;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TracingContextListener implements ServletContextListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(TracingContextListener.class);

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        ServletContext context = sce.getServletContext();
        LOGGER.info("Started servlet {}", context.getServerInfo());
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        ServletContext context = sce.getServletContext();
        LOGGER.info("Destroyed servlet {}", context.getServerInfo());
    }

}
