package com.gallatix.commons.alerts.smtp;

import com.gallatix.commons.alerts.configuration.SMTPConfig;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends e-mails through the SMTP server of an {@link SMTPConfig}, with its user and password when
 * a user is given. The server is contacted only when a mail is sent.
 */
public class MailSender {

	/**
	 * Applied to both connecting and reading, so a dead server holds the single alert thread for a
	 * bounded time instead of indefinitely.
	 */
	private static final String TIMEOUT_MILLIS = "10000";

	private final SMTPConfig config;

	private final Session session;

	/**
	 * Construct the {@link MailSender}.
	 * 
	 * @param config
	 *            the e-mail settings, enabled
	 */
	public MailSender(final SMTPConfig config) {
		this.config = config;
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", config.getSmtpHost());
		props.setProperty("mail.smtp.port", String.valueOf(config.getSmtpPort()));
		props.setProperty("mail.smtp.connectiontimeout", TIMEOUT_MILLIS);
		props.setProperty("mail.smtp.timeout", TIMEOUT_MILLIS);
		// Authentication is turned on only when a user is configured, matching the choice in send.
		props.setProperty("mail.smtp.auth", String.valueOf(config.getSmtpUser() != null));
		// A private session rather than the shared default one, so these properties are not mixed
		// with other mail users in the JVM.
		this.session = Session.getInstance(props);
	}

	/**
	 * Sends a mail from the configured sender to the configured recipients.
	 * 
	 * @param subject
	 *            the subject
	 * @param body
	 *            the plain text body
	 * @throws MessagingException
	 *             if the mail cannot be built or sent
	 */
	public void send(final String subject, final String body) throws MessagingException {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(config.getSmtpFrom()));
		// The recipients are a comma-separated address list.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(config.getSmtpTo()));
		// UTF-8, so translated non-ASCII text survives in both the subject and the body.
		message.setSubject(subject, StandardCharsets.UTF_8.name());
		message.setText(body, StandardCharsets.UTF_8.name());
		if (config.getSmtpUser() == null) {
			Transport.send(message);
		} else {
			// The user and clear password are given for each send.
			Transport.send(message, config.getSmtpUser(), config.getSmtpPasswrd().getPasswd());
		}
	}
}
