package com.gallatix.test;

/**
 * Assertions that {@link AssertWaiter} runs again until they pass.
 */
public interface Asserter {

	/**
	 * @throws Exception
	 *             if the assertions fail
	 */
	void test() throws Exception;
}
