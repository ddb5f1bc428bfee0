/*
 * Tests ContentCharsetFilter against mock servlet objects. After init with a FilterConfig,
 * doFilter must set the character encoding on both request and response and pass the same objects
 * on to the chain. With an init parameter the encoding is that value. Without one it falls back to
 * the JVM's file.encoding property. The mocks start at ISO-8859-1, so each test asserts that
 * default first to show the filter really changed it.
 */
package com.gallatix.server.commons.web;

import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.junit.Assert;
import org.junit.Test;

public class ContentCharSetFilterTest {

	@Test
	public void checkFilter() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();

		// config with init parameter set to US-ASCII
		FilterConfig config = new FilterConfig() {
			public ServletContext getServletContext() {
				return null;
			}

			public Enumeration<String> getInitParameterNames() {
				return null;
			}

			public String getInitParameter(String name) {
				// Returns US-ASCII for any parameter name, so the test holds whichever init
				// parameter name the filter reads.
				return "US-ASCII";
			}

			public String getFilterName() {
				return null;
			}

		};

		ContentCharsetFilter filter = new ContentCharsetFilter();

		filter.init(config);
		
		// The chain has seen nothing before doFilter, so the later equality checks prove the
		// filter forwarded exactly these request and response objects.
		Assert.assertNull(chain.getRequest());
		Assert.assertNull(chain.getResponse());
		Assert.assertEquals("ISO-8859-1", request.getCharacterEncoding());
		Assert.assertEquals("ISO-8859-1", response.getCharacterEncoding());
		
		filter.doFilter(request, response, chain);
		
		Assert.assertEquals(request, chain.getRequest());
		Assert.assertEquals(response, chain.getResponse());
		Assert.assertEquals("US-ASCII", request.getCharacterEncoding());
		Assert.assertEquals("US-ASCII", response.getCharacterEncoding());
	}

	@Test
	public void checkFilterNoInitParam() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();

		// config without init parameter
		FilterConfig config = new FilterConfig() {
			public ServletContext getServletContext() {
				return null;
			}

			public Enumeration<String> getInitParameterNames() {
				return null;
			}

			public String getInitParameter(String name) {
				// Returning null for every name makes the filter behave as if no encoding were
				// configured.
				return null;
			}

			public String getFilterName() {
				return null;
			}

		};

		ContentCharsetFilter filter = new ContentCharsetFilter();

		filter.init(config);
		
		Assert.assertNull(chain.getRequest());
		Assert.assertNull(chain.getResponse());
		Assert.assertEquals("ISO-8859-1", request.getCharacterEncoding());
		Assert.assertEquals("ISO-8859-1", response.getCharacterEncoding());
		
		filter.doFilter(request, response, chain);
		
		Assert.assertEquals(request, chain.getRequest());
		Assert.assertEquals(response, chain.getResponse());
		// The expected value is read from the system property at run time, so it follows whatever
		// default the running JVM has.
		Assert.assertEquals(System.getProperty("file.encoding"), request.getCharacterEncoding());
		Assert.assertEquals(System.getProperty("file.encoding"), response.getCharacterEncoding());
	}
}
