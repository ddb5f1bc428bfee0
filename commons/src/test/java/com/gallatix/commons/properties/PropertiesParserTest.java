/*
 * Exercises PropertiesParser against one Properties object and a shared error set, covering
 * defaults, empty values, required keys and bounds. Each rejected value adds one message to the
 * set, and the tests count those messages and match some of them.
 */
package com.gallatix.commons.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

/**
 * Tests the rules of {@link PropertiesParser} that the configuration classes rest on.
 */
public class PropertiesParserTest {

	private final Properties props = new Properties();

	private final Set<String> errors = new HashSet<>();

	private final PropertiesParser parser = new PropertiesParser(props, errors);

	@Test
	public void checkDefaultsAndEmptyValues() {
		props.setProperty("empty", "");
		// An empty value counts as present for strings, but integers fall back to the default;
		// neither case records an error.
		assertEquals("", parser.parseString("empty", "def"));
		assertEquals("def", parser.parseString("absent", "def"));
		assertEquals(7, parser.parseInteger("empty", 7));
		assertTrue(parser.parseBoolean("absent", true));
		assertTrue(errors.isEmpty());
		// Without a default, both the empty key and the absent key add an error, and neither parse
		// writes the key into the properties.
		parser.parseString("empty");
		parser.parseBoolean("absent");
		assertEquals(2, errors.size());
		assertTrue(errors.contains("Missing property: absent"));
		assertTrue(props.containsKey("empty"));
		assertFalse(props.containsKey("absent"));
	}

	@Test
	public void checkBadValues() {
		props.setProperty("bool", "yes");
		props.setProperty("lease", "0");
		props.setProperty("port", "65536");
		props.setProperty("address", "0.0.0.0");
		assertFalse(parser.parseBoolean("bool", false));
		assertEquals(5, parser.parseInteger("lease", BoundsFactory.getIntBoundsGt(0), 5));
		assertEquals(0, parser.parsePort("port"));
		assertEquals("0.0.0.0", parser.parseAddress("address"));
		assertEquals(3, errors.size());
		assertTrue(errors.contains("Property named bool with value yes could not be parsed"));
		assertTrue(errors.contains("Property named lease with value 0 is not > 0"));
	}
}
