package com.gallatix.commons.alerts;

/**
 * The default texts that wrap an alert when it is sent: the service name, the level, the source
 * ids and the message.
 */
public class DefaultNotificationTexts implements NotificationTexts {

	@Override
	public String getSubject(final String applicationId, final Alert alert, final String message) {
		// The subject is also the whole SMS text.
		return applicationId + " " + alert.getLevel() + ": " + message;
	}

	@Override
	public String getBody(final String applicationId, final Alert alert, final String message) {
		// Null source ids give an empty Sources line. A set of "a" and "b" gives "a, b" in the
		// set's iteration order.
		String sources = alert.getSourceIds() == null ? "" : String.join(", ", alert.getSourceIds());
		return "Service: " + applicationId + "\nLevel: " + alert.getLevel() + "\nSources: " + sources + "\n\n" + message
				+ "\n";
	}
}
