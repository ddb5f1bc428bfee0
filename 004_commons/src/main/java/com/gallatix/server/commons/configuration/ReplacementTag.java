/*
 * Placeholder tokens for ORB property values; replaceTagWith swaps every literal occurrence of a
 * token for the given text, e.g. <port> becomes 2809.
 */
package com.gallatix.server.commons.configuration;

public enum ReplacementTag {
	IMPL_NAME("<implementation_name>"),
	BIND_ADDR("<bind_address>"),
	PORT("<port>"),
	SSL_PORT("<ssl_port>"),
	MONITOR_REF("<monitor_ref>");

	private final String tag;

	private ReplacementTag(String tag) {
		this.tag = tag;
	}
	public String getTag() {
		return tag;
	}

	public String replaceTagWith(String string, String replacement) {
		return string.replace(tag, replacement);
	}
}
