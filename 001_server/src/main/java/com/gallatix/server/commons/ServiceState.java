package com.gallatix.server.commons;

import com.gallatix.commons.Mutex;
import com.gallatix.commons.annotation.CoberturaIgnore;

import java.util.concurrent.CountDownLatch;

/**
 * Simple thread-safe class to hold service state.
 * 
 */
public class ServiceState {

	/**
	 * The service state.
	 */
	private ServiceStatus status;

	/**
	 * An exception that may have occurred during start.
	 */
	private Exception exception;

	/**
	 * Only status is guarded by this mutex; exception is read and written without it.
	 */
	private final Mutex mutex = new Mutex();

	/**
	 * Single-use gate: after the first countDown every waiter is released, and it can never be
	 * reset.
	 */
	private final CountDownLatch latch = new CountDownLatch(1);

	/**
	 * Constructs the initial (stopped) state
	 */
	public ServiceState() {
		status = ServiceStatus.STOPPED;
	}

	/**
	 * @return the status
	 */
	public ServiceStatus getStatus() {
		synchronized (mutex) {
			return status;
		}
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(final ServiceStatus status) {
		synchronized (mutex) {
			this.status = status;
		}
	}

	/**
	 * @return the exception
	 */
	public Exception getException() {
		// Unsynchronized read, so a value set by another thread may not be visible without other
		// ordering.
		return exception;
	}

	/**
	 * @param exception the exception to set
	 */
	public void setException(final Exception exception) {
		this.exception = exception;
	}

	public void countDown() {
		latch.countDown();
	}

	/**
	 * Blocks until countDown has been called once; returns at once if that has already happened.
	 */
	public void waitForMe() throws InterruptedException {
		latch.await();
	}

	public CountDownLatch getLatch() {
		return latch;
	}

	/**
	 * {@inheritDoc}
	 */
	@CoberturaIgnore
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ServiceState [status=");
		builder.append(status);
		builder.append(", exception=");
		builder.append(exception);
		builder.append(", latch=");
		builder.append("CountDownLatch [count=").append(latch.getCount()).append(']');
		builder.append(']');
		return builder.toString();
	}

}
