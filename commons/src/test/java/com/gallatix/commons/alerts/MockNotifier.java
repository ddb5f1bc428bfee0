package com.gallatix.commons.alerts;

import com.gallatix.commons.i18n.Translator;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A notifier for tests: it counts the alerts and sends nothing.
 */
public class MockNotifier implements Notifier {

	private final String applicationId;

	/**
	 * Atomic, so alerts notified from several threads are all counted.
	 */
	private final AtomicInteger alertCount = new AtomicInteger();

	/**
	 * @param applicationId
	 *            the service name
	 */
	public MockNotifier(final String applicationId) {
		this.applicationId = applicationId;
	}

	@Override
	public String getApplicationId() {
		return applicationId;
	}

	@Override
	public void notifyAlert(final Alert alert, final Translator translator) {
		// The translator is ignored and nothing is sent.
		alertCount.incrementAndGet();
	}

	/**
	 * @return the number of alerts received
	 */
	public int getAlertCount() {
		return alertCount.get();
	}
}
