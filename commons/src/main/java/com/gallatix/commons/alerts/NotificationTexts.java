package com.gallatix.commons.alerts;

/**
 * The texts that wrap an alert when it is sent. The class is named by the configuration and needs
 * a public no-arg constructor.
 */
public interface NotificationTexts {

	/**
	 * @param applicationId
	 *            the service name
	 * @param alert
	 *            the alert
	 * @param message
	 *            the alert's message, translated
	 * @return the subject of the e-mail, also the text of the SMS
	 */
	String getSubject(String applicationId, Alert alert, String message);

	/**
	 * @param applicationId
	 *            the service name
	 * @param alert
	 *            the alert
	 * @param message
	 *            the alert's message, translated
	 * @return the body of the e-mail
	 */
	String getBody(String applicationId, Alert alert, String message);
}
