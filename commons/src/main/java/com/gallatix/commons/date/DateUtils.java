package com.gallatix.commons.date;

/**
 * Date and time helpers.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * @param millis
	 *            an elapsed time in ms
	 * @return the time as "<days>d HH:mm:ss"
	 */
	public static String getPeriodString(final long millis) {
		// Sub-second time is dropped: 90061000 ms gives "1d 01:01:01".
		long secs = millis / 1000;
		return String.format("%dd %02d:%02d:%02d", secs / 86400, secs / 3600 % 24, secs / 60 % 60, secs % 60);
	}
}
