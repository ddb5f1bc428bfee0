package com.gallatix.commons.alerts.configuration;

import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.passwd.Password;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import javax.management.StandardMBean;

/**
 * Settings of alerts sent by SMS, keys "alert.sms.*". The other keys are read only when
 * "alert.sms.enabled" is true.
 */
public class SMSConfig extends StandardMBean implements IMbSMSConfig {

	private static final String PREFIX = "alert.sms.";

	private final boolean smsEnabled;

	private String accountSid;

	/**
	 * Empty rather than null, so getAuthToken never returns null, even when disabled.
	 */
	private Password authToken = new Password("");

	private String smsTo;

	private String smsFrom;

	private String providerImplClass;

	/**
	 * Used when disabled or when the threshold key is absent.
	 */
	private Level alertThreshold = Level.WARN;

	/**
	 * Construct the {@link SMSConfig}; errors are added to the parser's errors.
	 * 
	 * @param parser
	 *            the parser
	 * @param checker
	 *            the password checker
	 */
	public SMSConfig(final PropertiesParser parser, final PasswordChecker checker) {
		// Only the IMbSMSConfig getters are exposed over JMX, so account, token and threshold are
		// not. False means a standard MBean, not an MXBean.
		super(IMbSMSConfig.class, false);
		this.smsEnabled = parser.parseBoolean(PREFIX + "enabled", false);
		if (smsEnabled) {
			// Account and token are optional. To, from and provider.class are read without a
			// default.
			this.accountSid = parser.parseString(PREFIX + "account.sid", null);
			// The checker is asked only when the key is present; otherwise the empty token stays.
			if (parser.parseString(PREFIX + "auth.token", null) != null) {
				this.authToken = checker.getClearPassword(PREFIX + "auth.token");
			}
			this.smsTo = parser.parseString(PREFIX + "to");
			this.smsFrom = parser.parseString(PREFIX + "from");
			this.providerImplClass = parser.parseString(PREFIX + "provider.class");
			this.alertThreshold = Thresholds.parse(parser, PREFIX + "threshold");
		}
	}

	@Override
	public boolean isSmsEnabled() {
		return smsEnabled;
	}

	/**
	 * @return the account id at the SMS gateway
	 */
	public String getAccountSid() {
		return accountSid;
	}

	/**
	 * @return the authentication token at the SMS gateway, empty if none
	 */
	public Password getAuthToken() {
		return authToken;
	}

	@Override
	public String getSmsTo() {
		return smsTo;
	}

	@Override
	public String getSmsFrom() {
		return smsFrom;
	}

	@Override
	public String getProviderImplClass() {
		return providerImplClass;
	}

	/**
	 * @return the lowest level sent
	 */
	public Level getAlertThreshold() {
		return alertThreshold;
	}
}
