package com.gallatix.server.commons.persistence;

/**
 * An object for tests that cannot be serialized.
 */
public class NotSerialObject {

	/**
	 * The class is not Serializable, so writing an instance to an object stream fails.
	 */
	private final Object content;

	/**
	 * @param content
	 *            any content
	 */
	public NotSerialObject(final Object content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "NotSerialObject [" + content + "]";
	}
}
