package com.gallatix.commons.alerts;

import com.gallatix.commons.i18n.Translator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A notifier that logs each alert, translated, at its level.
 */
public class LoggingNotifier implements Notifier {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoggingNotifier.class);

	private final String applicationId;

	/**
	 * Construct the {@link LoggingNotifier}.
	 * 
	 * @param applicationId
	 *            the service name
	 */
	public LoggingNotifier(final String applicationId) {
		this.applicationId = applicationId;
	}

	@Override
	public String getApplicationId() {
		return applicationId;
	}

	@Override
	public void notifyAlert(final Alert alert, final Translator translator) {
		String message = alert.getMessage(translator);
		switch (alert.getLevel()) {
		case INFO:
			LOGGER.info("{} {}: {}", applicationId, alert.getSourceIds(), message);
			break;
		case WARN:
			LOGGER.warn("{} {}: {}", applicationId, alert.getSourceIds(), message);
			break;
		default:
			LOGGER.error("{} {} {}: {}", alert.getLevel(), applicationId, alert.getSourceIds(), message);
			break;
		}
	}
}
