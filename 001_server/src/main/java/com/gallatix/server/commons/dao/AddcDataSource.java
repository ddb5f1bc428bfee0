/*
 * Builds a commons-dbcp connection pool from a properties file read in the constructor. initialize
 * reads each driver, credential and pool key, using a default where one exists, and gathers every
 * problem into one set that it throws as a single ConfigurationException. The password goes
 * through the overridden setPassword, so the value in the file, and any value later given to
 * setPassword, is treated as encrypted and is decrypted before the pool stores it.
 */
package com.gallatix.server.commons.dao;

import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.passwd.PasswordEncryptor;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.commons.properties.PropertiesParser;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanInstantiationException;

/**
 * This class represents a JDBC Connection Pool i.e. it keeps tracks of all connection and reuses them.
 */
public class AddcDataSource extends BasicDataSource {

	private static final Logger LOGGER = LoggerFactory.getLogger(AddcDataSource.class);

	private static final String KEY_DRIVER = "jdbc.driver";
	private static final String KEY_URL = "jdbc.url";
	private static final String KEY_USER = "jdbc.user";
	private static final String KEY_PASS = "jdbc.passwd";
	private static final String KEY_INI_SIZE = "jdbc.initial.size";
	private static final String KEY_MAX_ACTIVE = "jdbc.max.active";
	private static final String KEY_MAX_IDLE = "jdbc.max.idle";
	private static final String KEY_MIN_IDLE = "jdbc.min.idle";
	private static final String KEY_MAX_WAIT = "jdbc.max.wait";
	private static final String KEY_VAL_QUERY = "validation.query";
	private static final String DEF_DRIVER = "org.h2.Driver";
	private static final String DEF_VAL_QUERY = "SELECT 0";
	private static final int DEF_INI_SIZE = 5;

	private static final String DEF_META_FILE = "classpath:metadata.properties";
	private final PasswordEncryptor cipher = new PasswordEncryptor();

	/**
	 * Constructor which takes defaults.
	 *
	 * @throws ConfigurationException if errors in configuration parameter
	 */
	public AddcDataSource() throws ConfigurationException {
		this(DEF_META_FILE);
	}

	/**
	 * Constructor.
	 *
	 * @param metaDataFileName location of file containing configuration properties
	 * @throws ConfigurationException if errors in configuration parameter
	 */
	public AddcDataSource(final String metaDataFileName) throws ConfigurationException {
		Properties meta = null;
		try {
			meta = PropertiesLoader.getInstance().load(metaDataFileName);
		} catch (IOException e) {
			LOGGER.error("Failed to load meta data properties", e);
			// Wrapped in Spring's unchecked BeanInstantiationException, so a missing or unreadable
			// file is not reported through the declared ConfigurationException.
			throw new BeanInstantiationException(AddcDataSource.class, "Failed to load meta data properties", e);
		}

		initialize(meta);
	}

	@Override
	public void setPassword(final String password) {
		try {
			// If decryption fails, the error is only logged and the pool password stays as it was;
			// during initialize, a password left unset then shows up as the jdbc.passwd error.
			super.setPassword(this.cipher.decrypt(password));
		} catch (GeneralSecurityException e) {
			LOGGER.error("Failed to decrypt password", e);
		}

	}

	private void initialize(final Properties meta) throws ConfigurationException {

		Set<String> errors = new HashSet<>();
		PropertiesParser parser = new PropertiesParser(meta, errors);

		String driver = parser.parseString(KEY_DRIVER, DEF_DRIVER);
		// The parser's default covers a missing key, and this check also covers a key that is
		// present but blank, so "jdbc.driver=" still gives the H2 driver.
		if (StringUtils.isBlank(driver)) {
			driver = DEF_DRIVER;
		}
		setDriverClassName(driver);
		setUsername(parser.parseString(KEY_USER));
		String pass = parser.parseString(KEY_PASS);
		// A blank password is not passed on, since setPassword would try to decrypt it; the blank
		// check below reports it instead.
		if (StringUtils.isNotBlank(pass)) {
			setPassword(pass);
		}
		setUrl(parser.parseString(KEY_URL));
		setInitialSize(parser.parseInteger(KEY_INI_SIZE, DEF_INI_SIZE));
		setMaxActive(parser.parseInteger(KEY_MAX_ACTIVE, 8));
		setMaxIdle(parser.parseInteger(KEY_MAX_IDLE, 8));
		setMinIdle(parser.parseInteger(KEY_MIN_IDLE, 0));
		// With -1 the pool waits indefinitely for a free connection when all of them are in use.
		setMaxWait(parser.parseLong(KEY_MAX_WAIT, -1L));
		setValidationQuery(parser.parseString(KEY_VAL_QUERY, DEF_VAL_QUERY));

		// Username and password are checked after all the setters, so their errors join any the
		// parser has already collected, and the exception carries every problem at once.
		if (StringUtils.isBlank(getUsername())) {
			errors.add("Bad property: " + KEY_USER);
		}
		if (StringUtils.isBlank(getPassword())) {
			errors.add("Bad property: " + KEY_PASS);
		}

		if (!errors.isEmpty()) {
			throw new ConfigurationException(errors);
		}
	}
}
