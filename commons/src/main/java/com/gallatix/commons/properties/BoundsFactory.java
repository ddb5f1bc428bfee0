package com.gallatix.commons.properties;

/**
 * Creates {@link Bounds}.
 */
public final class BoundsFactory {

	private BoundsFactory() {
	}

	/**
	 * @param min
	 *            the exclusive lower limit
	 * @return bounds for integers greater than min
	 */
	public static Bounds<Integer> getIntBoundsGt(final int min) {
		return new Bounds<Integer>() {
			@Override
			public boolean isInBounds(final Integer value) {
				// Strict: min itself is out of bounds. A null value throws NullPointerException on
				// unboxing.
				return value > min;
			}

			@Override
			public String getDescription() {
				// For example, getIntBoundsGt(1024) describes itself as "> 1024".
				return "> " + min;
			}
		};
	}
}
