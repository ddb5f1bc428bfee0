package com.gallatix.commons.alerts;

import com.gallatix.commons.alerts.configuration.SMSConfig;
import com.gallatix.commons.alerts.configuration.SMTPConfig;
import com.gallatix.commons.alerts.configuration.SNMPConfig;

/**
 * Creates the {@link Notifier} of a service.
 */
public final class NotifierFactory {

	private NotifierFactory() {
	}

	/**
	 * Creates the notifier; nothing is contacted until an alert is sent.
	 * 
	 * @param applicationId
	 *            the service name
	 * @param smtpConfig
	 *            the e-mail settings
	 * @param snmpConfig
	 *            the SNMP trap settings
	 * @param smsConfig
	 *            the SMS settings
	 * @param texts
	 *            the texts that wrap the alerts
	 * @param varBindsBuilder
	 *            the builder of the trap variable bindings
	 * @return the notifier
	 */
	public static Notifier getNotifier(final String applicationId, final SMTPConfig smtpConfig, final SNMPConfig snmpConfig,
			final SMSConfig smsConfig, final NotificationTexts texts, final SNMPVarBindsBuilder varBindsBuilder) {
		// Each call returns a new notifier with its own thread and exit hook, so one per service
		// is enough.
		return new DefaultNotifier(applicationId, smtpConfig, snmpConfig, smsConfig, texts, varBindsBuilder);
	}
}
