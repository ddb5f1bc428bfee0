/*
 * Gets the next id by running a configured SQL query on a pooled connection and reading the first
 * column of the first row as a long. Calls on the same instance are serialized by a private lock.
 * Each call borrows a connection and, before returning, releases it together with the statement
 * and result set.
 */
package com.gallatix.server.commons.dao;

import com.gallatix.commons.Mutex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO which obtains the next ID from a database sequence.
 *
 */
public class SequenceIdDAO {

	private static final Logger LOGGER = LoggerFactory.getLogger(SequenceIdDAO.class);
	private final String nextIdSQL;
	private final AddcDataSource dataSource;
	private final Mutex mutex = new Mutex();

	public SequenceIdDAO(final AddcDataSource dataSource, final String nextIdSQL) {
		this.dataSource = dataSource;
		this.nextIdSQL = nextIdSQL;
	}

	/**
	 * @return the next available id in the sequence
	 * @throws DAOException if errors getting next id
	 */
	public long getNextId() throws DAOException {

		synchronized (this.mutex) {

			long id = 0;
			Connection conn = null;
			PreparedStatement select = null;
			ResultSet rs = null;

			try {
				conn = this.dataSource.getConnection();
				select = conn.prepareStatement(this.nextIdSQL);
				rs = select.executeQuery();
				// An empty result means the query produced no id, and this is reported as a
				// DAOException instead of returning the initial 0.
				if (!rs.next()) {
					throw new DAOException(this.nextIdSQL + " - Remote function call failed");
				}

				id = rs.getLong(1);

			} catch (SQLException e) {
				LOGGER.error("{} - Failed to get next id", this.nextIdSQL, e);
				throw new DAOException(this.nextIdSQL + " - Failed to get next id", e);
			} finally {
				// Resources are closed in reverse order of opening. Close failures are only logged
				// at debug level, so they never hide the id or the original error.
				if (rs != null)
					try {
						rs.close();
					} catch (SQLException e) {
						LOGGER.debug("Error closing result set", e);
					}

				if (select != null) {
					try {
						select.close();
					} catch (SQLException e) {
						LOGGER.debug("Error closing statement", e);
					}
				}
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
						LOGGER.debug("Error closing connection", e);
					}
				}
			}

			return id;
		}

	}

}
