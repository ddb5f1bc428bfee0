package com.gallatix.test;

/**
 * Runs assertions again until they pass or the tries are used up.
 */
public final class AssertWaiter {

	private AssertWaiter() {
	}

	/**
	 * @param tries
	 *            how many times to try
	 * @param delay
	 *            the pause after a failure, in ms
	 * @param asserter
	 *            the assertions
	 * @throws Exception
	 *             the last failure, when no try passed
	 */
	public static void retryAssert(final int tries, final long delay, final Asserter asserter) throws Exception {
		// Counting from 1 means a tries value of zero or less still runs the assertions once.
		for (int i = 1;; i++) {
			try {
				asserter.test();
				return;
			} catch (Exception | AssertionError e) {
				// AssertionError is an Error, so it is caught beside Exception. The last failure
				// is rethrown with no pause after it.
				if (i >= tries) {
					throw e;
				}
				Thread.sleep(delay);
			}
		}
	}
}
