package com.gallatix.commons;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * Constants shared by the whole framework.
 */
public final class Constants {

	/**
	 * The UTF-8 character set.
	 */
	public static final Charset UTF8 = StandardCharsets.UTF_8;

	/**
	 * i18n key: an MBeanServer operation needs a higher access level.
	 */
	public static final String ERROR_ACCESS_DENIED = "Access denied: Invalid access level for requested MBeanServer operation.";

	/**
	 * i18n key: the user {0} holds none of the roles that give access.
	 */
	public static final String ERROR_USER_NO_ACCESS = "Access denied: User {0} has no access rights.";

	/**
	 * i18n key: the credentials are missing or wrong.
	 */
	public static final String ERROR_INVALID_CREDS = "Access denied: Invalid credentials.";

	/**
	 * System property naming this host in corbalocs; it must be the address the ORB listens on.
	 */
	public static final String HOST_NAME_PROPERTY = "com.gallatix.host.name";

	/**
	 * The name of this host, as put into corbalocs: the system property
	 * {@value #HOST_NAME_PROPERTY} when set, else the fully qualified name of this host.
	 */
	public static final String localHostFullName = findLocalHostName();

	private Constants() {
	}

	/**
	 * Sends java.util.logging through SLF4J, so the first message and any later ones go through
	 * SLF4J.
	 */
	public static void initSlf4J() {
		// Installing only once keeps a second call from adding another bridge. The root handlers
		// are removed first so java.util.logging does not also print every record itself.
		if (!SLF4JBridgeHandler.isInstalled()) {
			SLF4JBridgeHandler.removeHandlersForRootLogger();
			SLF4JBridgeHandler.install();
		}
	}

	/**
	 * Evaluated once, when the class loads, so setting the property later has no effect. A set but
	 * empty property is returned as is.
	 */
	private static String findLocalHostName() {
		if (System.getProperty(HOST_NAME_PROPERTY) != null) {
			return System.getProperty(HOST_NAME_PROPERTY);
		}
		try {
			// If the reverse lookup fails, this gives the textual IP address. Only an unknown
			// local host falls back to "localhost".
			return InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}
}
