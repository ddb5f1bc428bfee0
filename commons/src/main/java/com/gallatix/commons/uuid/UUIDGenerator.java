package com.gallatix.commons.uuid;

import java.util.UUID;

/**
 * Creates unique identifiers.
 */
public final class UUIDGenerator {

	private static final UUIDGenerator INSTANCE = new UUIDGenerator();

	private UUIDGenerator() {
	}

	/**
	 * @return the single instance
	 */
	public static UUIDGenerator getInstance() {
		return INSTANCE;
	}

	/**
	 * @return a new random UUID as text
	 */
	public String createUUID() {
		// A random (version 4) UUID in its 36-character hyphenated form.
		return UUID.randomUUID().toString();
	}
}
