package com.gallatix.server.commons.web;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response for tests: it keeps its character encoding (ISO-8859-1 at first) as given; any other
 * method answers null, false or 0.
 */
public class MockHttpServletResponse extends HttpServletResponseWrapper {

	private String characterEncoding = "ISO-8859-1";

	/**
	 * Construct the {@link MockHttpServletResponse}.
	 */
	public MockHttpServletResponse() {
		// The same proxy approach as the request: methods not overridden here answer null, false
		// or 0.
		super((HttpServletResponse) Proxy.newProxyInstance(MockHttpServletResponse.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> MockFilterChain.defaultValue(method)));
	}

	@Override
	public String getCharacterEncoding() {
		return characterEncoding;
	}

	@Override
	public void setCharacterEncoding(final String charset) {
		// The value is stored as given, null included.
		this.characterEncoding = charset;
	}
}
