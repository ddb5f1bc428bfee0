package com.gallatix.commons.iiop;

import java.net.MalformedURLException;

/**
 * A parsed corbaloc URL: corbaloc:[iiop|ssliop]:[version@]host:port/object-key.
 */
public class CorbalocURL {

	private final String fullObjectId;

	/**
	 * Construct the {@link CorbalocURL}.
	 * 
	 * @param url
	 *            the corbaloc
	 * @throws MalformedURLException
	 *             if it is not a corbaloc with an address and an object key
	 */
	public CorbalocURL(final String url) throws MalformedURLException {
		if (url == null || !url.startsWith("corbaloc:")) {
			throw new MalformedURLException("Not a corbaloc: " + url);
		}
		String rest = url.substring("corbaloc:".length());
		int slash = rest.indexOf('/');
		int colon = rest.indexOf(':');
		// The first ":" must come before the first "/", so there is an address part. The "/" may
		// not end the string, so the key is not empty.
		if (slash < 0 || colon < 0 || colon > slash || slash == rest.length() - 1) {
			throw new MalformedURLException("Invalid corbaloc: " + url);
		}
		// The key runs from the first "/" and keeps any further slashes:
		// "iiop:1.2@host:2809/Service/POA/Object" gives "/Service/POA/Object".
		fullObjectId = rest.substring(slash);
	}

	/**
	 * @return the object key with its leading "/", such as "/Service/POA/Object"
	 */
	public String getFullObjectId() {
		return fullObjectId;
	}
}
