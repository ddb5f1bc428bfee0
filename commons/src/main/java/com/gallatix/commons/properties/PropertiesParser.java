package com.gallatix.commons.properties;

import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Typed access to properties that never throws: every problem found is added to a shared set of
 * errors, so that all of them can be reported together. The properties are never changed.
 */
public class PropertiesParser {

	private static final String MISSING = "Missing property: ";

	private static final Pattern IPV4 = Pattern
			.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	/**
	 * Excludes 1024 and below. The upper limit is checked separately against MAX_PORT.
	 */
	private static final Bounds<Integer> PORT_BOUNDS = BoundsFactory.getIntBoundsGt(1024);

	private static final int MAX_PORT = 65535;

	private final Properties properties;

	private final Set<String> errors;

	/**
	 * Construct the {@link PropertiesParser}.
	 * 
	 * @param properties
	 *            the properties to read
	 * @param errors
	 *            the set the errors are added to
	 */
	public PropertiesParser(final Properties properties, final Set<String> errors) {
		this.properties = properties;
		this.errors = errors;
	}

	/**
	 * @return the set of errors found, shared with the creator of this parser
	 */
	public Set<String> getParserErrors() {
		return errors;
	}

	/**
	 * Reads a required string; a missing or empty value is an error.
	 * 
	 * @param key
	 *            the property key
	 * @return the trimmed value, or null if missing
	 */
	public String parseString(final String key) {
		// get trims, so a value of only spaces counts as empty and is reported missing.
		String value = get(key);
		if (value == null || value.isEmpty()) {
			errors.add(MISSING + key);
		}
		// An empty value is returned as "" even though it is reported; null is returned only when
		// the key is absent.
		return value;
	}

	/**
	 * Reads an optional string.
	 * 
	 * @param key
	 *            the property key
	 * @param def
	 *            the value when the key is absent
	 * @return the trimmed value, empty if so set, or def if absent
	 */
	public String parseString(final String key, final String def) {
		String value = get(key);
		// A blank key gives "", not def. This differs from parseBoolean and parseInteger, where
		// empty means the default.
		return value == null ? def : value;
	}

	/**
	 * Reads a required boolean.
	 * 
	 * @param key
	 *            the property key
	 * @return the value, false if missing or wrong
	 */
	public boolean parseBoolean(final String key) {
		String value = parseString(key);
		// parseString has already reported a missing value, so only a wrong word adds an error
		// here.
		return value != null && !value.isEmpty() && toBoolean(key, value, false);
	}

	/**
	 * Reads an optional boolean.
	 * 
	 * @param key
	 *            the property key
	 * @param def
	 *            the value when the key is absent or empty
	 * @return the value
	 */
	public boolean parseBoolean(final String key, final boolean def) {
		String value = get(key);
		// Only "true" or "false" in any case are accepted. "yes" or "1" add an error and give def.
		return value == null || value.isEmpty() ? def : toBoolean(key, value, def);
	}

	/**
	 * Reads an optional integer.
	 * 
	 * @param key
	 *            the property key
	 * @param def
	 *            the value when the key is absent, empty or wrong
	 * @return the value
	 */
	public int parseInteger(final String key, final int def) {
		String value = get(key);
		if (value == null || value.isEmpty()) {
			return def;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// An overflow such as 2147483648 also fails parseInt and is reported as not parsed.
			errors.add(notParsed(key, value));
			return def;
		}
	}

	/**
	 * Reads an optional integer that must lie within bounds.
	 * 
	 * @param key
	 *            the property key
	 * @param bounds
	 *            the bounds the value must lie within
	 * @param def
	 *            the value when the key is absent, empty or wrong
	 * @return the value
	 */
	public int parseInteger(final String key, final Bounds<Integer> bounds, final int def) {
		String value = get(key);
		if (value == null || value.isEmpty()) {
			return def;
		}
		return checkBounds(key, value, bounds, def);
	}

	/**
	 * Reads an optional long.
	 * 
	 * @param key
	 *            the property key
	 * @param def
	 *            the value when the key is absent, empty or wrong
	 * @return the value
	 */
	public long parseLong(final String key, final long def) {
		String value = get(key);
		if (value == null || value.isEmpty()) {
			return def;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			errors.add(notParsed(key, value));
			return def;
		}
	}

	/**
	 * Reads a required TCP/UDP port, which must be above 1024.
	 * 
	 * @param key
	 *            the property key
	 * @return the port, 0 if missing or wrong
	 */
	public int parsePort(final String key) {
		// A missing port is reported once, by parseString. 0 signals failure because the bounds
		// exclude it.
		String value = parseString(key);
		if (value == null || value.isEmpty()) {
			return 0;
		}
		// 1025 to 65535 are accepted. 1024 fails "> 1024", 70000 fails the check below, and values
		// beyond int fail as not parsed.
		int port = checkBounds(key, value, PORT_BOUNDS, 0);
		if (port > MAX_PORT) {
			errors.add("Property named " + key + " with value " + value + " is not <= " + MAX_PORT);
			return 0;
		}
		return port;
	}

	/**
	 * Reads a required IPv4 address, checked by its form alone.
	 * 
	 * @param key
	 *            the property key
	 * @return the address, as given
	 */
	public String parseAddress(final String key) {
		String value = parseString(key);
		// Only the form is checked. A missing value was already reported by parseString.
		if (value != null && !value.isEmpty() && !IPV4.matcher(value).matches()) {
			errors.add("Property " + key + "=" + value + " is not a valid IPv4 address");
		}
		return value;
	}

	/**
	 * Every read trims, so spaces around a value in the file never become part of it.
	 */
	private String get(final String key) {
		String value = properties.getProperty(key);
		return value == null ? null : value.trim();
	}

	private boolean toBoolean(final String key, final String value, final boolean def) {
		if ("true".equalsIgnoreCase(value)) {
			return true;
		} else if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		errors.add(notParsed(key, value));
		return def;
	}

	/**
	 * def is returned both for a non-number and for a number out of bounds, each with its own
	 * message.
	 */
	private int checkBounds(final String key, final String value, final Bounds<Integer> bounds, final int def) {
		try {
			int result = Integer.parseInt(value);
			if (!bounds.isInBounds(result)) {
				errors.add("Property named " + key + " with value " + value + " is not " + bounds.getDescription());
				return def;
			}
			return result;
		} catch (NumberFormatException e) {
			errors.add(notParsed(key, value));
			return def;
		}
	}

	private static String notParsed(final String key, final String value) {
		return "Property named " + key + " with value " + value + " could not be parsed";
	}
}
