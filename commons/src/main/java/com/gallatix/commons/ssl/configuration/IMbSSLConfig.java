package com.gallatix.commons.ssl.configuration;

/**
 * Management interface of {@link SSLConfig}.
 */
public interface IMbSSLConfig {

	/**
	 * @return true if SSL/TLS is used
	 */
	boolean isSslEnabled();

	/**
	 * @return true for the server side
	 */
	boolean isServer();

	/**
	 * @return true if client certificates are asked for
	 */
	boolean isClientAuthSupported();

	/**
	 * @return true if client certificates are required
	 */
	boolean isClientAuthRequired();

	/**
	 * @return the key store file
	 */
	String getKeyStoreFile();

	/**
	 * @return the key store type
	 */
	String getKeyStoreType();

	/**
	 * @return the key store provider, or null
	 */
	String getKeyStoreProvider();

	/**
	 * @return the alias of the key
	 */
	String getKeyAlias();

	/**
	 * @return the enabled protocols, comma-separated, or null
	 */
	String getSslProtocols();

	/**
	 * @return the enabled cipher suites, comma-separated, or null
	 */
	String getCipherSuites();

	/**
	 * @return the trust store file, or null
	 */
	String getTrustStoreFile();

	/**
	 * @return the trust store type
	 */
	String getTrustStoreType();

	/**
	 * @return the trust store provider, or null
	 */
	String getTrustStoreProvider();
}
