/*
 * Ties the application context's lifecycle to the database that H2DatabaseManager manages: the
 * closing and ready events are only logged, and shutdown stops the database.
 */
package com.gallatix.server.commons.dao;

import com.gallatix.server.commons.spring.ApplicationLifecyleBean;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application life cycle DAO implementation where the database
 * is stopped when the application stops.
 */
public class H2AppLifecycleBean implements ApplicationLifecyleBean {

	private static final Logger LOGGER = LoggerFactory.getLogger(H2AppLifecycleBean.class);

	private final H2DatabaseManager databaseManager;

	public H2AppLifecycleBean(final H2DatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}

	@Override
	public void contextClosing() {
		LOGGER.info("The Spring Context is closing");

	}

	@Override
	public void contextReady() {
		LOGGER.info("The Spring Context is ready");

	}

	@Override
	public void contextShutdown() {
		try {
			// A failure to stop is logged, not rethrown, so the rest of shutdown continues;
			// stopDatabase does nothing when the database is already stopped.
			this.databaseManager.stopDatabase();
		} catch (SQLException e) {
			LOGGER.error("Failed to stop the database", e);
		}
	}

	public H2DatabaseManager getDatabaseManager() {
		return this.databaseManager;
	}

}
