package com.gallatix.commons.alerts;

import com.gallatix.commons.i18n.Translator;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Set;

/**
 * An alert raised by a service: its type, the ids of its sources and the arguments of its message.
 */
public class Alert implements Serializable {

	private static final long serialVersionUID = 1L;

	private final AlertType alertType;

	private final Set<String> sourceIds;

	private final Object[] args;

	/**
	 * Construct the {@link Alert} with no message arguments.
	 * 
	 * @param alertType
	 *            the type
	 * @param sourceIds
	 *            the ids of the sources, may be null
	 */
	public Alert(final AlertType alertType, final Set<String> sourceIds) {
		// An empty array, not null, so MessageFormat gets no arguments.
		this(alertType, sourceIds, new Object[0]);
	}

	/**
	 * Construct the {@link Alert}.
	 * 
	 * @param alertType
	 *            the type
	 * @param sourceIds
	 *            the ids of the sources, may be null
	 * @param args
	 *            the arguments of the message pattern
	 */
	public Alert(final AlertType alertType, final Set<String> sourceIds, final Object[] args) {
		this.alertType = alertType;
		// Kept as given, not copied, and may be null.
		this.sourceIds = sourceIds;
		// Null becomes empty. The array is cloned so the caller changing it later cannot alter the
		// message, but its elements are shared.
		this.args = args == null ? new Object[0] : args.clone();
	}

	/**
	 * @return the type
	 */
	public AlertType getAlertType() {
		return alertType;
	}

	/**
	 * @return the level of the type
	 */
	public Level getLevel() {
		return alertType.getLevel();
	}

	/**
	 * @return the ids of the sources, may be null
	 */
	public Set<String> getSourceIds() {
		return sourceIds;
	}

	/**
	 * @param translator
	 *            the translator, or null to format the pattern untranslated
	 * @return the message
	 */
	public String getMessage(final Translator translator) {
		if (translator == null) {
			// Formatted untranslated, so MessageFormat quoting applies: a single quote must be
			// doubled.
			return MessageFormat.format(alertType.getMessagePattern(), args);
		}
		return translator.translate(alertType.getMessagePattern(), args);
	}

	@Override
	public String toString() {
		// Always the untranslated message.
		return "Alert [" + getLevel() + ", " + sourceIds + ", " + getMessage(null) + "]";
	}
}
