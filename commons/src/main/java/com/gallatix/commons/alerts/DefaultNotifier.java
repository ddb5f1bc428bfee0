package com.gallatix.commons.alerts;

import com.gallatix.commons.alerts.configuration.SMSConfig;
import com.gallatix.commons.alerts.configuration.SMTPConfig;
import com.gallatix.commons.alerts.configuration.SNMPConfig;
import com.gallatix.commons.alerts.sms.SmsSender;
import com.gallatix.commons.alerts.smtp.MailSender;
import com.gallatix.commons.alerts.snmp.TrapSender;
import com.gallatix.commons.i18n.Translator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A notifier that logs each alert, translated, at its level, and sends it by e-mail, SNMP trap and
 * SMS on each enabled channel whose threshold the alert's level reaches. The sends run on one
 * background daemon thread, started with the first send; a failed send is logged, never thrown.
 * At JVM exit the sends already queued get a few seconds to finish.
 */
public class DefaultNotifier implements Notifier {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultNotifier.class);

	private static final long EXIT_WAIT_SECONDS = 15;

	private final String applicationId;

	private final SMTPConfig smtpConfig;

	private final SNMPConfig snmpConfig;

	private final SMSConfig smsConfig;

	private final NotificationTexts texts;

	private final SNMPVarBindsBuilder varBindsBuilder;

	private final MailSender mailSender;

	private final TrapSender trapSender;

	private SmsSender smsSender;

	private ExecutorService executor;

	/**
	 * Construct the {@link DefaultNotifier}; nothing is contacted until an alert is sent.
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
	 */
	public DefaultNotifier(final String applicationId, final SMTPConfig smtpConfig, final SNMPConfig snmpConfig,
			final SMSConfig smsConfig, final NotificationTexts texts, final SNMPVarBindsBuilder varBindsBuilder) {
		this.applicationId = applicationId;
		this.smtpConfig = smtpConfig;
		this.snmpConfig = snmpConfig;
		this.smsConfig = smsConfig;
		this.texts = texts;
		this.varBindsBuilder = varBindsBuilder;
		// Senders exist only for enabled channels, and null marks a disabled one. The SMS sender
		// is loaded later, on first use.
		this.mailSender = smtpConfig.isSmtpEnabled() ? new MailSender(smtpConfig) : null;
		this.trapSender = snmpConfig.isSnmpEnabled() ? new TrapSender(snmpConfig) : null;
	}

	@Override
	public String getApplicationId() {
		return applicationId;
	}

	@Override
	public void notifyAlert(final Alert alert, final Translator translator) {
		// Translated once and shared by the log line and every channel.
		String message = alert.getMessage(translator);
		switch (alert.getLevel()) {
		case INFO:
			LOGGER.info("{} {}: {}", applicationId, alert.getSourceIds(), message);
			break;
		case WARN:
			LOGGER.warn("{} {}: {}", applicationId, alert.getSourceIds(), message);
			break;
		// ERROR and FATAL both log at error level, so the level is put into the message.
		default:
			LOGGER.error("{} {} {}: {}", alert.getLevel(), applicationId, alert.getSourceIds(), message);
			break;
		}
		// Sent only at or above the channel threshold. With WARN, WARN, ERROR and FATAL are sent
		// but INFO is not.
		if (mailSender != null && reaches(alert, smtpConfig.getAlertThreshold())) {
			submit("SMTP", () -> mailSender.send(texts.getSubject(applicationId, alert, message),
					texts.getBody(applicationId, alert, message)));
		}
		if (trapSender != null && reaches(alert, snmpConfig.getAlertThreshold())) {
			submit("SNMP", () -> trapSender.send(varBindsBuilder.getVarBinds(applicationId, alert, message)));
		}
		if (smsConfig.isSmsEnabled() && reaches(alert, smsConfig.getAlertThreshold())) {
			// Each comma-separated number, trimmed, gets its own task, so one failure does not
			// stop the rest. "a, ,b" gives two sends.
			for (String number : smsConfig.getSmsTo().split(",")) {
				String to = number.trim();
				if (!to.isEmpty()) {
					// The sender is loaded inside the task, so a class that cannot be loaded is
					// logged, not thrown to the caller.
					submit("SMS to " + to, () -> getSmsSender().send(smsConfig.getSmsFrom(), to,
							texts.getSubject(applicationId, alert, message)));
				}
			}
		}
	}

	private static boolean reaches(final Alert alert, final Level threshold) {
		// Relies on the declaration order of Level.
		return alert.getLevel().compareTo(threshold) >= 0;
	}

	/**
	 * Runs a send on the background thread, or on the caller's once the JVM exits.
	 */
	private void submit(final String channel, final Send send) {
		// Every failure is caught, so neither the thread nor the caller sees it. Only e.toString()
		// is logged, without a stack trace.
		Runnable task = () -> {
			try {
				send.run();
				LOGGER.debug("Alert sent by {}", channel);
			} catch (Exception e) {
				LOGGER.error("Failed to send alert by {}: {}", channel, e.toString());
			}
		};
		try {
			getExecutor().execute(task);
		} catch (RejectedExecutionException e) {
			// The executor rejects tasks once the exit hook has shut it down. These sends then
			// run, and block, on the caller's thread.
			task.run();
		}
	}

	private synchronized ExecutorService getExecutor() {
		if (executor == null) {
			// A single thread sends one alert at a time, in submission order. Being a daemon, it
			// does not keep the JVM alive, so the exit hook drains it instead.
			executor = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "Alerts-" + applicationId);
				thread.setDaemon(true);
				return thread;
			});
			// The hook is registered together with the executor, once, and only by a notifier that
			// has sent something.
			Runtime.getRuntime().addShutdownHook(new Thread(this::finishSends, "Alerts-" + applicationId + "-exit"));
		}
		return executor;
	}

	private void finishSends() {
		// Queued sends still run while new ones are rejected. After the wait, the daemon thread
		// dies with the JVM.
		executor.shutdown();
		try {
			if (!executor.awaitTermination(EXIT_WAIT_SECONDS, TimeUnit.SECONDS)) {
				LOGGER.warn("Alerts of {} still being sent at exit are dropped", applicationId);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag that awaitTermination cleared.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Loads the SMS sender named by the settings the first time it is needed.
	 */
	private synchronized SmsSender getSmsSender() throws ReflectiveOperationException {
		// The field is set only after setAccount succeeds, so a failed load leaves it null and the
		// next send retries.
		if (smsSender == null) {
			SmsSender sender = (SmsSender) Class.forName(smsConfig.getProviderImplClass()).getDeclaredConstructor()
					.newInstance();
			// The token is the empty Password when none is configured.
			sender.setAccount(smsConfig.getAccountSid(), smsConfig.getAuthToken().getPasswd());
			smsSender = sender;
		}
		return smsSender;
	}

	/**
	 * A send that may fail.
	 */
	private interface Send {
		void run() throws Exception;
	}
}
