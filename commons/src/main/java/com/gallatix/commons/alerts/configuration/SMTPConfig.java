package com.gallatix.commons.alerts.configuration;

import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.passwd.Password;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import javax.management.StandardMBean;

/**
 * Settings of alerts sent by e-mail, keys "alert.smtp.*". The other keys are read only when
 * "alert.smtp.enabled" is true.
 */
public class SMTPConfig extends StandardMBean implements IMbSMTPConfig {

	private static final String PREFIX = "alert.smtp.";

	/**
	 * Standard SMTP port, used when "alert.smtp.port" is absent.
	 */
	private static final int DEF_SMTP_PORT = 25;

	private final boolean smtpEnabled;

	private String smtpTo;

	private String smtpFrom;

	private String smtpHost;

	private int smtpPort = DEF_SMTP_PORT;

	private String smtpUser;

	/**
	 * Empty rather than null, so getSmtpPasswrd never returns null.
	 */
	private Password smtpPasswrd = new Password("");

	private Level alertThreshold = Level.WARN;

	/**
	 * Construct the {@link SMTPConfig}; errors are added to the parser's errors.
	 * 
	 * @param parser
	 *            the parser
	 * @param checker
	 *            the password checker
	 */
	public SMTPConfig(final PropertiesParser parser, final PasswordChecker checker) {
		// JMX exposes only the IMbSMTPConfig getters: the password and threshold stay hidden.
		// False means a standard MBean, not an MXBean.
		super(IMbSMTPConfig.class, false);
		this.smtpEnabled = parser.parseBoolean(PREFIX + "enabled", false);
		if (smtpEnabled) {
			this.smtpHost = parser.parseString(PREFIX + "host");
			this.smtpPort = parser.parseInteger(PREFIX + "port", DEF_SMTP_PORT);
			this.smtpFrom = parser.parseString(PREFIX + "from");
			this.smtpTo = parser.parseString(PREFIX + "to");
			// Optional. A null user makes MailSender send without authentication.
			this.smtpUser = parser.parseString(PREFIX + "user", null);
			// The checker is asked only when the key is present; otherwise the empty password
			// stays.
			if (parser.parseString(PREFIX + "passwd", null) != null) {
				this.smtpPasswrd = checker.getClearPassword(PREFIX + "passwd");
			}
			this.alertThreshold = Thresholds.parse(parser, PREFIX + "threshold");
		}
	}

	@Override
	public boolean isSmtpEnabled() {
		return smtpEnabled;
	}

	@Override
	public String getSmtpTo() {
		return smtpTo;
	}

	@Override
	public String getSmtpFrom() {
		return smtpFrom;
	}

	@Override
	public String getSmtpHost() {
		return smtpHost;
	}

	@Override
	public int getSmtpPort() {
		return smtpPort;
	}

	@Override
	public String getSmtpUser() {
		return smtpUser;
	}

	/**
	 * @return the SMTP password, empty if none
	 */
	public Password getSmtpPasswrd() {
		return smtpPasswrd;
	}

	/**
	 * @return the lowest level sent
	 */
	public Level getAlertThreshold() {
		return alertThreshold;
	}
}
