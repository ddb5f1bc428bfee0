package com.gallatix.commons.alerts.configuration;

/**
 * Management interface of {@link SMSConfig}.
 */
public interface IMbSMSConfig {

	/**
	 * @return true if alerts are sent by SMS
	 */
	boolean isSmsEnabled();

	/**
	 * @return the comma-separated numbers
	 */
	String getSmsTo();

	/**
	 * @return the sender
	 */
	String getSmsFrom();

	/**
	 * @return the class that sends the messages
	 */
	String getProviderImplClass();
}
