package com.gallatix.commons.alerts.configuration;

/**
 * Management interface of {@link SMTPConfig}.
 */
public interface IMbSMTPConfig {

	/**
	 * @return true if alerts are sent by e-mail
	 */
	boolean isSmtpEnabled();

	/**
	 * @return the recipients
	 */
	String getSmtpTo();

	/**
	 * @return the sender
	 */
	String getSmtpFrom();

	/**
	 * @return the SMTP host
	 */
	String getSmtpHost();

	/**
	 * @return the SMTP port
	 */
	int getSmtpPort();

	/**
	 * @return the SMTP user, or null
	 */
	String getSmtpUser();
}
