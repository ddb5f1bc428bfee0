package com.gallatix.commons.alerts;

/**
 * Severity of an alert, in ascending order.
 */
public enum Level {
	/** Information. */
	INFO,
	/** Warning. */
	WARN,
	/** Error. */
	ERROR,
	/** Fatal error. */
	FATAL
}
