/*
 * Encoding and attributes live in fields of this object and never reach the wrapped request. Every
 * other call goes through the wrapper to a dynamic proxy, whose handler picks its answer from the
 * method's return type through MockFilterChain.defaultValue.
 */
package com.gallatix.server.commons.web;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request for tests: it keeps its character encoding (ISO-8859-1 at first) and its attributes;
 * any other method answers null, false or 0.
 */
public class MockHttpServletRequest extends HttpServletRequestWrapper {

	/**
	 * A HashMap, so setting a name that is already present replaces its value, and getAttribute on
	 * an unknown name gives null.
	 */
	private final Map<String, Object> attributes = new HashMap<>();

	private String characterEncoding = "ISO-8859-1";

	/**
	 * Construct the {@link MockHttpServletRequest}.
	 */
	public MockHttpServletRequest() {
		super((HttpServletRequest) Proxy.newProxyInstance(MockHttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> MockFilterChain.defaultValue(method)));
	}

	@Override
	public String getCharacterEncoding() {
		return characterEncoding;
	}

	@Override
	public void setCharacterEncoding(final String env) {
		this.characterEncoding = env;
	}

	@Override
	public Object getAttribute(final String name) {
		return attributes.get(name);
	}

	@Override
	public void setAttribute(final String name, final Object o) {
		attributes.put(name, o);
	}

	@Override
	public void removeAttribute(final String name) {
		attributes.remove(name);
	}

	@Override
	public Locale getLocale() {
		// Fixed, whatever headers a test might expect to set it from.
		return Locale.ENGLISH;
	}
}
