package com.gallatix.commons.alerts.configuration;

import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.Locale;

/**
 * Reads the alert threshold of a channel.
 */
final class Thresholds {

	private Thresholds() {
	}

	/**
	 * @param parser
	 *            the parser
	 * @param key
	 *            the property key
	 * @return the level named by the key, WARN when absent
	 */
	static Level parse(final PropertiesParser parser, final String key) {
		// An absent key gives "WARN".
		String value = parser.parseString(key, Level.WARN.name());
		try {
			// Case does not matter: "error" gives ERROR. Locale.ROOT keeps a Turkish default
			// locale from turning "info" into a name no level matches.
			return Level.valueOf(value.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			// A bad value is recorded as a parser error and WARN is used, so construction still
			// completes.
			parser.getParserErrors().add("Property named " + key + " with value " + value + " could not be parsed");
			return Level.WARN;
		}
	}
}
