package com.gallatix.commons.alerts.sms;

import java.io.IOException;

/**
 * Sends text messages through an SMS gateway. The class is named by "alert.sms.provider.class",
 * needs a public no-arg constructor and gets the gateway account before its first message.
 */
public interface SmsSender {

	/**
	 * Gives the account at the gateway.
	 * 
	 * @param accountSid
	 *            the account id, may be null
	 * @param authToken
	 *            the authentication token, in clear, may be empty
	 */
	void setAccount(String accountSid, String authToken);

	/**
	 * Sends a message.
	 * 
	 * @param from
	 *            the sender
	 * @param to
	 *            the number
	 * @param text
	 *            the text
	 * @throws IOException
	 *             if the message cannot be sent
	 */
	void send(String from, String to, String text) throws IOException;
}
