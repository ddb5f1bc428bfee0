package com.gallatix.commons.i18n;

/**
 * Marks the literals that are i18n keys, so that they can be extracted for translation. A key is
 * its English text.
 */
public final class I18nText {

	private I18nText() {
	}

	/**
	 * @param key
	 *            the English text
	 * @return the key unchanged
	 */
	public static String markKey(final String key) {
		// Returns its argument unchanged; only the call site marks the literal.
		return key;
	}
}
