package com.gallatix.commons.shutdown;

/**
 * Something that can be stopped.
 */
public interface Stoppable {

	/**
	 * Stops it.
	 */
	void stop();
}
