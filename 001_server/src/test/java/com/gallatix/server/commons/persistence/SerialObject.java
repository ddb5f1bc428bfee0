package com.gallatix.server.commons.persistence;

import java.io.Serializable;
import java.util.Objects;

/**
 * A serializable object for tests, equal by value.
 */
public class SerialObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final int value;

	/**
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 */
	public SerialObject(final String name, final int value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof SerialObject)) {
			return false;
		}
		SerialObject other = (SerialObject) obj;
		// Compares value first; name may be null on either side.
		return value == other.value && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, so objects that are equal also hash alike.
		return Objects.hash(name, value);
	}
}
