package com.gallatix.commons.passwd;

/**
 * A clear-text password.
 */
public class Password {

	private final String passwd;

	/**
	 * Construct the {@link Password}.
	 * 
	 * @param passwd
	 *            the clear text, never null
	 */
	public Password(final String passwd) {
		this.passwd = passwd;
	}

	/**
	 * @return the clear text
	 */
	public String getPasswd() {
		return passwd;
	}

	/**
	 * Hides the password from logs.
	 */
	@Override
	public String toString() {
		// A fixed mask reveals nothing, not even the password's length.
		return "********";
	}
}
