/*
 * Prepares an H2 database before other Spring beans are created. The constructor reads the JDBC
 * properties, loads the driver class and collects the SQL script names from a directory, and it
 * fails with H2DatabaseManagerException on any problem. As a bean factory post-processor with the
 * lowest order value, it runs checkDatabase early: checkDatabase runs the scripts when the schema
 * has no tables and then sets database options. The stopped flag is cleared by checkDatabase and
 * set again by a successful stopDatabase, so shutdown never runs before a check has started.
 */
package com.gallatix.server.commons.dao;

import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.commons.properties.PropertiesParser;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.PriorityOrdered;

/**
 * This class manages the H2 database by checking if the database
 * exists, creating it if required and providing connections to the database.
 */
public class H2DatabaseManager implements BeanFactoryPostProcessor, PriorityOrdered {
	/** default location of application properties. */
	static final String H2_PROPERTIES = "classpath:metadata.properties";

	private static final Logger LOGGER = LoggerFactory.getLogger(H2DatabaseManager.class);

	private String databaseUrl;
	private String password;
	private String userName;
	private String schemaName;
	private List<String> scripts = new LinkedList<String>();
	private String scriptDirectory;
	private boolean stopped = true;

	static class SQLNameFilter implements FilenameFilter {
		@Override
		public boolean accept(final File dir, final String name) {
			// Matches the extension without regard to case, so "init.sql" and "INIT.Sql" both
			// pass, while "init.sql.bak" does not.
			return name.toUpperCase(Locale.getDefault()).endsWith(".SQL");
		}
	}

	/**
	 * Constructor.
	 */
	public H2DatabaseManager() {
		this("config/sql", H2_PROPERTIES);
	}

	/**
	 * Constructor.
	 *
	 * @param scriptDir   directory containing database scripts for creating the tables, etc.
	 * @param propsFileName location of database properties file
	 */
	public H2DatabaseManager(final String scriptDir, final String propsFileName) {
		this.scriptDirectory = scriptDir;
		checkProperties(propsFileName);
		checkScripts();
	}

	/**
	 * Checks up on the database i.e. creates it and tables etc, if it does not
	 * exist.
	 *
	 */
	public void checkDatabase() {
		LOGGER.info("Check whether the database exists...");
		// Cleared before connecting, so even if the check fails, a later stopDatabase still tries
		// to shut the database down.
		this.stopped = false;

		Connection connection = null;
		try {
			ResultSet tableCheckRs = null;
			try {
				connection = getConnection();

				// check whether database exists
				String[] tableTypes = {"TABLE"};
				// Any table in the configured schema counts as an existing database; only a schema
				// with no tables at all triggers the creation scripts.
				tableCheckRs = connection.getMetaData().getTables(null, this.schemaName, "%", tableTypes);
				if (!tableCheckRs.next())
					runCreationScripts(connection);

			} catch (SQLException e) {
				// The SQLState is included so that connection and metadata failures can be told
				// apart in the log; the outer finally still closes the connection.
				String msg = "Failed to open database connection with " + this.databaseUrl + " SQLState=" + e.getSQLState();
				LOGGER.error(msg, e);
				throw new H2DatabaseManagerException(msg, e);
			} finally {
				if (tableCheckRs != null) {
					try {
						tableCheckRs.close();
					} catch (SQLException sqlEx) {
						LOGGER.debug(sqlEx.getMessage(), sqlEx);
					}
				}
			}

			// set up database environment
			executeCall(connection, "SET MULTI_THREADED 1");
			// DB_CLOSE_DELAY -1 keeps the database open after its last connection closes, until
			// stopDatabase runs SHUTDOWN.
			executeCall(connection, "SET DB_CLOSE_DELAY -1");

		} catch (SQLException e) {
			throw new H2DatabaseManagerException("Failed to set up database", e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Opens a connection to the database.
	 *
	 * @return SQL Connection to database
	 * @throws SQLException if errors getting connection
	 */
	Connection getConnection() throws SQLException {
		// Each call opens a new, unpooled connection through DriverManager, and the caller must
		// close it.
		return DriverManager.getConnection(this.databaseUrl, this.userName, this.password);
	}

	/**
	 * Stops the database and compacts it.
	 *
	 * @throws SQLException if errors closing and compacting
	 */
	public void stopDatabase() throws SQLException {
		if (!this.stopped) {
			LOGGER.info("Stopping database {}", this.databaseUrl);
			Connection connection = null;

			try {
				connection = getConnection();
				try {
					// SHUTDOWN COMPACT closes the database and compacts its file. stopped is set
					// only after this succeeds, so a failed stop leaves the flag false and a later
					// call tries again.
					connection.prepareCall("SHUTDOWN COMPACT").execute();
					LOGGER.info("Database at {} successfully stopped", this.databaseUrl);
					this.stopped = true;
				} catch (SQLException e) {
					LOGGER.error("Failed to shutdown and compact database", e);
					throw e;
				}
			} finally {
				if (connection != null) {
					try {
						connection.close();
					} catch (SQLException e) {
						LOGGER.error(e.getMessage(), e);
					}
				}
			}
		}
	}

	@Override
	public int getOrder() {
		// The smallest possible value gives this post-processor the highest precedence, so the
		// database is checked before other post-processors run.
		return Integer.MIN_VALUE;
	}

	@Override
	public void postProcessBeanFactory(final ConfigurableListableBeanFactory beanFactory) throws BeansException {
		checkDatabase();
	}

	/**
	 * @return the databaseUrl
	 */
	public String getDatabaseUrl() {
		return this.databaseUrl;
	}

	public String getPassword() {
		return this.password;
	}

	public String getUserName() {
		return this.userName;
	}

	/**
	 * @return the stopped
	 */
	public boolean isStopped() {
		return this.stopped;
	}

	private void executeCall(final Connection connection, final String sql) throws SQLException {
		try {
			// Failures are logged with their SQL and rethrown, and checkDatabase turns them into a
			// set-up error.
			connection.prepareCall(sql).execute();
		} catch (SQLException e) {
			LOGGER.error("Failed to execute call {}", sql, e);
			throw e;
		}
	}

	private void runCreationScripts(final Connection connection) throws H2DatabaseManagerException {
		if (this.scripts.isEmpty())
			throw new H2DatabaseManagerException("No scripts available to create database");

		File dir = new File(this.scriptDirectory);
		try {
			// Scripts run in the order of their names, as checkScripts sorted them.
			for (String fname : this.scripts) {
				// Script names are relative to the script directory, and RUNSCRIPT is given the
				// absolute path.
				File script = new File(dir, fname);
				LOGGER.info("Create tables in database {} from {}", this.databaseUrl, script.getAbsolutePath());

				// quotes in the path are doubled so the SQL string literal stays intact
				connection.prepareCall("RUNSCRIPT FROM '" + script.getAbsolutePath().replace("'", "''") + "'").execute();
				LOGGER.info(" Successfully created tables using {}", script.getAbsolutePath());
			}
		} catch (SQLException e) {
			LOGGER.error("Failed to create database", e);
			// A failing script stops the loop and leaves the earlier scripts applied. The failure
			// propagates as an unchecked exception, and the finally in checkDatabase still closes
			// the connection.
			throw new H2DatabaseManagerException("Failed to create database", e);
		}
	}

	private void checkScripts() {
		File dir = new File(this.scriptDirectory);
		if (!dir.exists()) {
			throw new H2DatabaseManagerException("No scripts directory " + this.scriptDirectory);
		}

		// get SQL scripts
		this.scripts = new LinkedList<String>();

		String[] files = dir.list(new SQLNameFilter());
		if (files != null) {
			// Names sort as plain strings, so "10_data.sql" runs before "2_schema.sql"; to run in
			// numeric order, names need zero padding, such as "02_schema.sql".
			Arrays.sort(files);
			for (String fname : files) {
				LOGGER.info("Adding script {}", fname);
				this.scripts.add(fname);
			}
		}
		// Covers both a directory that cannot be listed, where list returns null, and a directory
		// with no matching files.
		if (this.scripts.isEmpty())
			throw new H2DatabaseManagerException("No scripts in directory " + this.scriptDirectory);

	}

	private void checkProperties(final String propsFileName) {
		Properties props = null;
		try {
			props = PropertiesLoader.getInstance().load(propsFileName);
		} catch (IOException e) {
			throw new H2DatabaseManagerException(e.getMessage(), e);
		}
		Set<String> errors = new HashSet<>();

		PropertiesParser parser = new PropertiesParser(props, errors);
		PasswordChecker checker = new PasswordChecker(props, errors);

		String driverClass = parser.parseString("jdbc.driver");
		// The driver is loaded only when parsing has added no errors so far.
		if (errors.isEmpty()) {
			try {
				Class.forName(driverClass).newInstance();
				LOGGER.info("Loaded driver {}", driverClass);
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				errors.add("Failed to load JDBC Driver " + driverClass);
			}
		}

		// PasswordChecker shares the error set and supplies the clear-text password for
		// jdbc.passwd.
		this.password = checker.getClearPassword("jdbc.passwd").getPasswd();
		this.userName = parser.parseString("jdbc.user");
		this.schemaName = parser.parseString("jdbc.schema", "");
		this.databaseUrl = parser.parseString("jdbc.url");

		// Errors from parsing, password checking and driver loading are all reported in one
		// exception message.
		if (errors.isEmpty()) {
			LOGGER.info("Using jdbc URL: {}", this.databaseUrl);
		} else {
			throw new H2DatabaseManagerException(errors.toString());
		}

	}

}
