package com.gallatix.commons.properties;

/**
 * A range that a parsed value must lie in.
 * 
 * @param <T>
 *            the type of value
 */
public interface Bounds<T extends Comparable<T>> {

	/**
	 * @param value
	 *            the value to check
	 * @return true if the value lies within the bounds
	 */
	boolean isInBounds(T value);

	/**
	 * @return a description of the bounds, such as "&gt; 0"
	 */
	String getDescription();
}
