package com.gallatix.server.commons.web;

import java.lang.reflect.Method;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A filter chain for tests: it records the request and response it is given.
 */
public class MockFilterChain implements FilterChain {

	private ServletRequest request;

	private ServletResponse response;

	/**
	 * Each call overwrites the last, so only the most recent pass through the chain is kept.
	 */
	@Override
	public void doFilter(final ServletRequest req, final ServletResponse resp) {
		this.request = req;
		this.response = resp;
	}

	/**
	 * @return the request passed on, or null
	 */
	public ServletRequest getRequest() {
		return request;
	}

	/**
	 * @return the response passed on, or null
	 */
	public ServletResponse getResponse() {
		return response;
	}

	/**
	 * @param method
	 *            a method of a mocked interface
	 * @return null, false or 0 as its return type needs
	 */
	static Object defaultValue(final Method method) {
		Class<?> type = method.getReturnType();
		// A proxy method with a primitive return type cannot answer null, so boolean gets a boxed
		// false.
		if (type == boolean.class) {
			return false;
		} else if (type.isPrimitive() && type != void.class) {
			// Boxed 0L for long and boxed int 0 for other primitives; void falls through to null.
			return type == long.class ? 0L : 0;
		}
		return null;
	}
}
