package com.gallatix.commons.slp.configuration;

import com.gallatix.commons.properties.PropertiesParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Settings of the Service Location Protocol, keys "net.slp.*". The other keys are read only when
 * "net.slp.enabled" is true.
 */
public class SLPConfig {

	/**
	 * All keys share this prefix; for example the port is read from "net.slp.port".
	 */
	private static final String PREFIX = "net.slp.";

	private static final int DEF_PORT = 427;

	private static final int DEF_MTU = 1400;

	private static final int DEF_MCAST_MAX_WAIT = 15000;

	private static final String DEF_TIMEOUTS = "3000,3000,3000,3000,3000";

	private final boolean enabled;

	private Locale locale = Locale.ENGLISH;

	private int port = DEF_PORT;

	private int mtu = DEF_MTU;

	private int mcastMaxWait = DEF_MCAST_MAX_WAIT;

	private String scopes = "DEFAULT";

	private String spi;

	private int[] datagramTimeouts;

	private int[] mcastTimeouts;

	private List<String> daAddresses = new ArrayList<>();

	/**
	 * Construct the {@link SLPConfig}; errors are added to the parser's errors.
	 * 
	 * @param parser
	 *            the parser
	 */
	public SLPConfig(final PropertiesParser parser) {
		this.enabled = parser.parseBoolean(PREFIX + "enabled", false);
		// Both timeout lists are parsed even when SLP is off, so a bad list is reported whatever
		// "net.slp.enabled" says.
		this.datagramTimeouts = toInts(parser, PREFIX + "datagramTimeouts", DEF_TIMEOUTS);
		this.mcastTimeouts = toInts(parser, PREFIX + "multicastTimeouts", DEF_TIMEOUTS);
		if (enabled) {
			this.locale = Locale.forLanguageTag(parser.parseString(PREFIX + "locale", "en"));
			this.port = parser.parseInteger(PREFIX + "port", DEF_PORT);
			this.mtu = parser.parseInteger(PREFIX + "MTU", DEF_MTU);
			this.mcastMaxWait = parser.parseInteger(PREFIX + "multicastMaximumWait", DEF_MCAST_MAX_WAIT);
			this.scopes = parser.parseString(PREFIX + "useScopes", scopes);
			this.spi = parser.parseString(PREFIX + "SPI", null);
			String das = parser.parseString(PREFIX + "DAAddresses", "");
			// Blank entries are dropped, so an empty value gives an empty list and "a,,b" gives
			// two addresses.
			for (String da : das.split(",")) {
				if (!da.trim().isEmpty()) {
					daAddresses.add(da.trim());
				}
			}
		}
	}

	/**
	 * Splits on commas and trims each entry; the default gives five timeouts of 3000 ms. On any
	 * entry that is not a number, including an empty value, the error is recorded and an empty
	 * array is returned, so construction does not fail.
	 */
	private static int[] toInts(final PropertiesParser parser, final String key, final String def) {
		String value = parser.parseString(key, def);
		try {
			return Arrays.stream(value.split(",")).map(String::trim).mapToInt(Integer::parseInt).toArray();
		} catch (NumberFormatException e) {
			parser.getParserErrors().add("Property named " + key + " with value " + value + " could not be parsed");
			return new int[0];
		}
	}

	/**
	 * @return true if SLP is used
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return the locale of the service descriptions
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * @return the SLP port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return the largest datagram size
	 */
	public int getMTU() {
		return mtu;
	}

	/**
	 * @return the longest wait for multicast replies, in ms
	 */
	public int getMcastMaxWait() {
		return mcastMaxWait;
	}

	/**
	 * @return the scopes
	 */
	public String getScopes() {
		return scopes;
	}

	/**
	 * @return the security parameter index, or null
	 */
	public String getSPI() {
		return spi;
	}

	/**
	 * @return the unicast retry timeouts, in ms
	 */
	public int[] getDatagramTimeouts() {
		// A copy, so a caller changing the array does not change this config.
		return datagramTimeouts.clone();
	}

	/**
	 * @return the multicast retry timeouts, in ms
	 */
	public int[] getMcastTimeouts() {
		return mcastTimeouts.clone();
	}

	/**
	 * @return the addresses of the directory agents
	 */
	public List<String> getDaAddresses() {
		return daAddresses;
	}
}
