package com.gallatix.server.commons.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the character encoding of every request and response: the init parameter "charset", or the
 * JVM's file.encoding when it is not given.
 */
public class ContentCharsetFilter implements Filter {

	/**
	 * Name of the init parameter holding the character set.
	 */
	public static final String CHARSET_PARAM = "charset";

	private static final Logger LOGGER = LoggerFactory.getLogger(ContentCharsetFilter.class);

	private String charset;

	@Override
	public void init(final FilterConfig filterConfig) throws ServletException {
		charset = filterConfig.getInitParameter(CHARSET_PARAM);
		// Only a missing parameter falls back to the JVM default; an empty value is kept as given.
		if (charset == null) {
			charset = System.getProperty("file.encoding");
		}
		LOGGER.info("Content character set is {}", charset);
	}

	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
			throws IOException, ServletException {
		// Must be set before anything reads parameters or the body, or it has no effect on the
		// request.
		request.setCharacterEncoding(charset);
		// Has no effect once the response writer has been obtained, so it is set before the chain
		// runs.
		response.setCharacterEncoding(charset);
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
		// nothing to release
	}
}
