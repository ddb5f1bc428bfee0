package com.gallatix.commons.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates i18n keys with a resource bundle; a key the bundle lacks, or a missing bundle, gives
 * the key itself. The text is then formatted with {@link MessageFormat}.
 */
public class Translator {

	private final ResourceBundle bundle;

	private final Locale locale;

	/**
	 * Construct the {@link Translator}.
	 * 
	 * @param bundle
	 *            the resource bundle, or null for none
	 * @param locale
	 *            the locale to format with
	 */
	Translator(final ResourceBundle bundle, final Locale locale) {
		this.bundle = bundle;
		this.locale = locale;
	}

	/**
	 * @param key
	 *            the i18n key, a {@link MessageFormat} pattern
	 * @param args
	 *            the arguments of the pattern
	 * @return the translated and formatted text
	 */
	public String translate(final String key, final Object... args) {
		String text = key;
		// A null key is never looked up and comes back as null.
		if (bundle != null && key != null) {
			try {
				text = bundle.getString(key);
			} catch (MissingResourceException e) {
				text = key;
			}
		}
		// Without arguments the text skips MessageFormat, so quotes and braces stay as written.
		// With arguments a single quote must be doubled, as in "don''t".
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		// For example, "{0} files" with 3 gives "3 files"; numbers are formatted for the locale.
		return new MessageFormat(text, locale).format(args);
	}
}
