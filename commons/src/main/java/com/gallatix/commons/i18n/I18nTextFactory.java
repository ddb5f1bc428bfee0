package com.gallatix.commons.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Creates {@link Translator}s over resource bundles.
 */
public final class I18nTextFactory {

	private I18nTextFactory() {
	}

	/**
	 * @param basename
	 *            the base name of the resource bundle
	 * @return a translator for the default locale
	 */
	public static Translator getTranslator(final String basename) {
		return getTranslator(basename, Locale.getDefault());
	}

	/**
	 * @param basename
	 *            the base name of the resource bundle
	 * @param locale
	 *            the locale, or null for the default one
	 * @return a translator for the locale; it gives the keys themselves when the bundle is missing
	 */
	public static Translator getTranslator(final String basename, final Locale locale) {
		// A null locale falls back to the default here, so the translator always formats with some
		// locale.
		Locale loc = locale == null ? Locale.getDefault() : locale;
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(basename, loc);
		} catch (MissingResourceException e) {
			bundle = null;
		}
		return new Translator(bundle, loc);
	}
}
