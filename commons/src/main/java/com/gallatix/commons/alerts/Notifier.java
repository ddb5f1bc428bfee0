package com.gallatix.commons.alerts;

import com.gallatix.commons.i18n.Translator;

/**
 * Sends alerts on behalf of an application.
 */
public interface Notifier {

	/**
	 * @return the id of the application, its service name
	 */
	String getApplicationId();

	/**
	 * Sends an alert; never throws.
	 * 
	 * @param alert
	 *            the alert
	 * @param translator
	 *            the translator of its message
	 */
	void notifyAlert(Alert alert, Translator translator);
}
