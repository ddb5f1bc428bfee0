package com.gallatix.server.commons.configuration;

/**
 * Helper to store configuration constants. All configuration properties are defined here, in order to provide a single place to manage them.
 * 
 */
public final class ServerConfigConstants {

	/**
	 * Property name for the ORB properties file.
	 */
	public static final String ORB_PROPS_FILE = "orb.properties.file";

	/**
	 * Property name for the service name.
	 */
	public static final String SERVICE_NAME = "service.name";

	/**
	 * Property name for the listen port.
	 */
	public static final String LISTEN_PORT = "listen.port";

	/**
	 * Property name for the listen address to bind.
	 */
	public static final String BIND_ADDRESS = "bind.address";

	/**
	 * Property name to use naming service for servant registration or not.
	 */
	public static final String USE_NAMING = "use.naming";

	/**
	 * Property name for the naming context name.
	 */
	public static final String NAMING_CTXT_NAME = "naming.context.name";

	/**
	 * Property name to use balancing service.
	 */
	public static final String BALANCING_ENABLED = "balancing.enabled";

	/**
	 * Property name for balancing lease time in seconds.
	 */
	public static final String BALANCING_LEASE_TIME = "balancing.lease.time.seconds";

	/**
	 * Property name to use random selection algorithm for balancing.
	 */
	public static final String BALANCING_SEL_RAND = "balancing.selection.random";

	/**
	 * Property name for the balancing service URL.
	 */
	public static final String BALANCING_URL = "balancing.url";

	/**
	 * Property name to enable monitor.
	 */
	public static final String MONITOR_ENABLED = "monitor.enabled";

	/**
	 * Property name for monitor initial reference.
	 */
	public static final String MONITOR_IR = "monitor.initial.reference";

	/**
	 * Property name for the HTTP listen port.
	 */
	public static final String HTTP_LISTEN_PORT = "http.port";

	/**
	 * Property name for the HTTP listen address to bind.
	 */
	public static final String HTTP_BIND_ADDRESS = "http.bind.address";

	/**
	 * Property name for the connector scheme.
	 */
	public static final String CONN_SCHEME = "connector.scheme";

	/**
	 * Property name for the connector secure flag.
	 */
	public static final String CONN_SECURE = "connector.secure";

	/**
	 * Property name for the connector's max header size property.
	 */
	public static final String CONN_MAX_HEADER_SIZE = "max.header.size";

	/**
	 * Property name for the connector's accept count property.
	 */
	public static final String CONN_ACCPT_CNT = "accept.count";

	/**
	 * Property name for the connection timeout for the HTTP connector.
	 */
	public static final String CONN_TIMEOUT = "conn.timeout";

	/**
	 * Property name for the disable upload timeout property.
	 */
	public static final String CONN_DISABLE_UP_TOUT = "disable.upload.timeout";

	/**
	 * Property name for the connector's max pool threads.
	 */
	public static final String CONN_MAX_THREADS = "max.threads";

	/**
	 * The name of the HTTP WEB archive file containing the servlets.
	 */
	public static final String WAR_FILE_NAME = "war.file.name";

	/**
	 * Property name to use access logging for the HTTP connector.
	 */
	public static final String USE_ACCESS_LOG = "access.log.enabled";

	/**
	 * Property name to define the logger's pattern for the HTTP connector.
	 */
	public static final String ACCESS_LOG_PATTERN = "access.log.pattern";

	/**
	 * Property name for the access logs relative directory.
	 */
	public static final String ACCESS_LOG_DIR = "access.log.dir";

	/**
	 * The property name for the logger's file name prefix.
	 */
	public static final String ACCESS_LOG_PREFIX = "access.log.prefix";

	/**
	 * The default value for the connector's maximum header size in bytes.
	 */
	public static final int DEF_CONN_MAX_HEADER_SIZE = 8192;

	/**
	 * The default accept count for an HTTP connector.
	 */
	public static final int DEF_CONN_ACCPT_CNT = 100;

	/**
	 * The default connection timeout for an HTTP connector.
	 */
	public static final int DEF_CONN_TIMEOUT = 20000;

	/**
	 * The default value for a connector's disable upload timeout property.
	 */
	public static final boolean DEF_CONN_DISABLE_UP_TOUT = true;

	/**
	 * The default value for a connector's max threads property.
	 */
	public static final int DEF_CONN_MAX_THREADS = 25;

	/**
	 * The default logger pattern for the HTTP connector.
	 */
	public static final String DEF_ACCESS_LOG_PATTERN = "%{yyyy-MM-dd HH:mm:ss.SSS z}t %h %u \"%r\" %s %b";

	/**
	 * The default relative directory for the access logs.
	 */
	public static final String DEF_ACCESS_LOG_DIR = "logs";

	/**
	 * The default log file name (server process disambiguation) prefix.
	 */
	public static final String DEF_ACCESS_LOG_PREFIX = "http_access";

	/**
	 * The flag whether or not the server should be configured with some security functionalities.
	 */
	public static final String SAS_MODE = "sas.mode";

	/**
	 * The flag whether or not the server should propagate the UID provided by the invocation credentials on a call as its own one.
	 */
	public static final String SAS_PROPAGATE_UID = "sas.propagate.uid";

	/**
	 * The property name for the authentication context. Only relevant if 'sas.mode' is activated.
	 */
	public static final String SAS_CONTEXT_NAME = "sas.security.context";

	/**
	 * The property name for the UID used by this server to log into reflectors to be invoked.
	 */
	public static final String SERVER_UID = "server.uid";

	/**
	 * The property name for the password associated to the UID used by this server to log into reflectors to be invoked.
	 */
	public static final String SERVER_PASS = "server.passwd";

	/**
	 * The name of the properties file containing the UID/pasword pairs.
	 */
	public static final String GSSUP_AUTHS = "server.gssup.file";

	/**
	 * The property name used to set the SAS server ORB initializer through predefined ORB property.
	 */
	public static final String SAS_ORB_SERVER_INITIALIZER = "org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasServerORBInitializer";

	/**
	 * Default name for the ADDC authentication context security part.
	 */
	public static final String DEF_SAS_CONTEXT_NAME = "ADDC_Security";

}
