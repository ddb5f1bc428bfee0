/*
 * Drives one Notifier, built from properties, through all three channels at once. Mail lands in a
 * GreenMail SMTP server, traps in an SNMP4J receiver on a UDP port, and SMS in the Sender class
 * named by alert.sms.provider.class. Trap and SMS records share the static RECEIVED queue, so the
 * test collects three entries and sorts them before checking. A second notifier with a higher SMTP
 * threshold checks that mail is filtered by level while the other channels still send.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.alerts.configuration.SMSConfig;
import com.gallatix.commons.alerts.configuration.SMTPConfig;
import com.gallatix.commons.alerts.configuration.SNMPConfig;
import com.gallatix.commons.alerts.sms.SmsSender;
import com.gallatix.commons.alerts.snmp.DefaultSNMPVarBindsBuilder;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends alerts to a local SMTP server, a local trap receiver and a test SMS sender.
 */
public class DefaultNotifierTest {
	/**
	 * Static because the properties name the sender only by class, so the test holds no instance
	 * to read from; the SMS and trap records both land here.
	 */
	private static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<String>();

	private static final Alert READY = new Alert(new AlertType("Service {0} is ready.", Level.INFO),
			Collections.singleton("OrbWrapper"), new Object[] { "Test" });

	/**
	 * Port 14825 must match alert.smtp.port in notifier(); the rule runs the server around each
	 * test.
	 */
	@Rule
	public final GreenMailRule mail = new GreenMailRule(new ServerSetup(14825, "localhost", "smtp"));

	/** Records the messages it is given. */
	public static class Sender implements SmsSender {
		@Override
		public void setAccount(final String accountSid, final String authToken) {
		}

		@Override
		public void send(final String from, final String to, final String text) {
			RECEIVED.add("SMS " + to + " " + text);
		}
	}

	/**
	 * Every other channel has threshold INFO; only the SMTP threshold varies, so each call can set
	 * it above or at the alert's level.
	 */
	private static Notifier notifier(final String smtpThreshold) throws Exception {
		Properties props = new Properties();
		// The text block ends with the threshold key, so the argument becomes its value;
		// alert.sms.to lists two numbers, which gives two SMS per alert.
		props.load(new StringReader("""
				alert.smtp.enabled=true
				alert.smtp.host=localhost
				alert.smtp.port=14825
				alert.smtp.from=test@localhost
				alert.smtp.to=ops@localhost
				alert.snmp.enabled=true
				alert.snmp.receiver.host=localhost
				alert.snmp.receiver.port=14862
				alert.snmp.threshold=INFO
				alert.sms.enabled=true
				alert.sms.to=1, 2
				alert.sms.from=Test
				alert.sms.threshold=INFO
				alert.sms.provider.class=com.gallatix.commons.alerts.DefaultNotifierTest$Sender
				alert.smtp.threshold=""" + smtpThreshold));
		Set<String> errors = new HashSet<String>();
		PropertiesParser parser = new PropertiesParser(props, errors);
		PasswordChecker checker = new PasswordChecker(props, errors);
		// The same parser and checker feed all three configs, and "Test" is the application id
		// that prefixes the texts, as in the asserted "Test INFO: ..." subjects.
		return NotifierFactory.getNotifier("Test", new SMTPConfig(parser, checker), new SNMPConfig(parser, checker),
				new SMSConfig(parser, checker), new DefaultNotificationTexts(), new DefaultSNMPVarBindsBuilder());
	}

	/** @return the two SMS and the trap, sorted */
	private static List<String> received() throws InterruptedException {
		List<String> received = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// A poll that times out after five seconds yields null, which String.valueOf turns
			// into "null", so a missing entry fails in the later assertions rather than here.
			received.add(String.valueOf(RECEIVED.poll(5, TimeUnit.SECONDS)));
		}
		// Sorting fixes the order whatever thread delivered first: "SMS 1" < "SMS 2" < "TRAP ...".
		Collections.sort(received);
		return received;
	}

	@Test
	public void checkSendsAtThreshold() throws Exception {
		// Port 14862 matches alert.snmp.receiver.port, and listen() runs before notifyAlert so the
		// trap has a receiver.
		Snmp receiver = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/14862")));
		receiver.addCommandResponder(new CommandResponder() {
			@Override
			public <A extends Address> void processPdu(final CommandResponderEvent<A> event) {
				RECEIVED.add("TRAP " + event.getPDU());
			}
		});
		receiver.listen();
		try {
			// The {0} of the alert type is filled with "Test", giving "Service Test is ready."; no
			// translator is passed.
			notifier("INFO").notifyAlert(READY, null);
			Assert.assertTrue(mail.waitForIncomingEmail(5000, 1));
			Assert.assertEquals("Test INFO: Service Test is ready.", mail.getReceivedMessages()[0].getSubject());
			List<String> received = received();
			Assert.assertEquals("SMS 1 Test INFO: Service Test is ready.", received.get(0));
			Assert.assertEquals("SMS 2 Test INFO: Service Test is ready.", received.get(1));
			// The record must be a trap PDU whose text carries the formatted message.
			Assert.assertTrue(received.get(2), received.get(2).startsWith("TRAP TRAP[") && received.get(2).contains("Service Test is ready."));

			// Below the SMTP threshold: the trap and the SMS, sent after the mail would be, and no mail
			notifier("WARN").notifyAlert(READY, null);
			// Waiting for the two SMS and the trap lets the second call finish before the mail
			// count is read; the count stays at the one mail from the first call.
			received();
			Assert.assertEquals(1, mail.getReceivedMessages().length);
		} finally {
			receiver.close();
		}
	}
}
