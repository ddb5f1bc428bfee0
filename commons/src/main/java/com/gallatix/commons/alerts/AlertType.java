package com.gallatix.commons.alerts;

import java.io.Serializable;

/**
 * A kind of alert: its message pattern, which is also its i18n key, and its level.
 */
public class AlertType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String messagePattern;

	private final Level level;

	/**
	 * Construct the {@link AlertType}.
	 * 
	 * @param messagePattern
	 *            a {@link java.text.MessageFormat} pattern, also the i18n key
	 * @param level
	 *            the level
	 */
	public AlertType(final String messagePattern, final Level level) {
		// The pattern is also the translation key, so editing its text also changes the key looked
		// up.
		this.messagePattern = messagePattern;
		this.level = level;
	}

	/**
	 * @return the message pattern
	 */
	public String getMessagePattern() {
		return messagePattern;
	}

	/**
	 * @return the level
	 */
	public Level getLevel() {
		return level;
	}
}
