package com.gallatix.commons.properties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads properties files, from the class path ("classpath:" prefix) or from a file path.
 */
public final class PropertiesLoader {

	/**
	 * Prefix of names looked up on the class path.
	 */
	public static final String CLASSPATH_PREFIX = "classpath:";

	/**
	 * The loader holds no state, so one instance is shared.
	 */
	private static final PropertiesLoader INSTANCE = new PropertiesLoader();

	private PropertiesLoader() {
	}

	/**
	 * @return the single instance
	 */
	public static PropertiesLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * Loads a properties file into a new {@link Properties} object.
	 * 
	 * @param name
	 *            "classpath:" followed by a resource name, or a file path
	 * @return the properties read
	 * @throws IOException
	 *             if the file cannot be found or read
	 */
	public Properties load(final String name) throws IOException {
		Properties props = new Properties();
		// The stream is closed even when load fails. Properties.load(InputStream) reads ISO 8859-1
		// with escapes.
		try (InputStream in = open(name)) {
			props.load(in);
		}
		return props;
	}

	/**
	 * Opens a resource given as "classpath:" followed by a resource name, or as a file path.
	 * 
	 * @param name
	 *            the resource
	 * @return the open stream
	 * @throws IOException
	 *             if the resource cannot be found or opened
	 */
	public static InputStream open(final String name) throws IOException {
		// The prefix is case-sensitive. Any other name is a file path, relative to the working
		// directory.
		if (name.startsWith(CLASSPATH_PREFIX)) {
			String resource = name.substring(CLASSPATH_PREFIX.length());
			// The context loader is tried first so that resources of the calling application are
			// found. This class's loader is the fallback.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// A thread may have no context class loader.
			InputStream in = loader == null ? null : loader.getResourceAsStream(resource);
			if (in == null) {
				in = PropertiesLoader.class.getClassLoader().getResourceAsStream(resource);
			}
			// getResourceAsStream gives null rather than throwing, so a missing resource is
			// reported like a missing file.
			if (in == null) {
				throw new FileNotFoundException("Resource not found on the class path: " + resource);
			}
			return in;
		}
		// The caller owns the stream and must close it.
		return new FileInputStream(name);
	}
}
