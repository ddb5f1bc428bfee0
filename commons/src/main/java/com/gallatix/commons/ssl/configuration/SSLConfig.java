package com.gallatix.commons.ssl.configuration;

import com.gallatix.commons.passwd.Password;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import javax.management.StandardMBean;

/**
 * SSL/TLS settings, keys "ssl.*". The other keys are read only when "ssl.enabled" is true; a
 * server needs a key store (ssl.keystore.file and ssl.keystore.passwd). File paths are taken as
 * given: the component that opens them resolves them.
 */
public class SSLConfig extends StandardMBean implements IMbSSLConfig {

	private static final String PREFIX = "ssl.";

	private static final String DEF_STORE_TYPE = "PKCS12";

	/**
	 * Shared empty password, so the password fields are never null, even when SSL is off.
	 */
	private static final Password NO_PASSWORD = new Password("");

	private final boolean sslEnabled;

	private final boolean server;

	private boolean clientAuthSupported;

	private boolean clientAuthRequired;

	private String keyStoreFile;

	private Password keyStorePass = NO_PASSWORD;

	private String keyStoreType = DEF_STORE_TYPE;

	private String keyStoreProvider;

	private String keyAlias;

	private Password keyPass = NO_PASSWORD;

	private String sslProtocols;

	private String cipherSuites;

	private String trustStoreFile;

	private Password trustStorePass = NO_PASSWORD;

	private String trustStoreType = DEF_STORE_TYPE;

	private String trustStoreProvider;

	/**
	 * Construct the {@link SSLConfig}; errors are added to the parser's errors.
	 * 
	 * @param parser
	 *            the parser
	 * @param checker
	 *            the password checker
	 * @param server
	 *            true for the server side, which needs a key store
	 */
	public SSLConfig(final PropertiesParser parser, final PasswordChecker checker, final boolean server) {
		// Only the IMbSSLConfig methods become MBean attributes, so the password getters are not
		// visible through JMX.
		super(IMbSSLConfig.class, false);
		this.server = server;
		this.sslEnabled = parser.parseBoolean(PREFIX + "enabled", false);
		if (sslEnabled) {
			clientAuthSupported = parser.parseBoolean(PREFIX + "client.auth.supported", false);
			clientAuthRequired = parser.parseBoolean(PREFIX + "client.auth.required", false);
			// A server uses the one-argument parse, which records a "Missing property" error when
			// the key is absent; a client gets null instead.
			keyStoreFile = server ? parser.parseString(PREFIX + "keystore.file") : parser.parseString(PREFIX + "keystore.file", null);
			// The key store password is asked for only when there is a key store file; otherwise
			// it stays empty.
			if (keyStoreFile != null) {
				keyStorePass = checker.getClearPassword(PREFIX + "keystore.passwd");
			}
			keyStoreType = parser.parseString(PREFIX + "keystore.type", DEF_STORE_TYPE);
			keyStoreProvider = parser.parseString(PREFIX + "keystore.provider", null);
			keyAlias = parser.parseString(PREFIX + "key.alias", null);
			keyPass = optionalPassword(parser, checker, PREFIX + "key.passwd");
			sslProtocols = parser.parseString(PREFIX + "protocols", null);
			cipherSuites = parser.parseString(PREFIX + "cipher.suites", null);
			trustStoreFile = parser.parseString(PREFIX + "truststore.file", null);
			trustStorePass = optionalPassword(parser, checker, PREFIX + "truststore.passwd");
			trustStoreType = parser.parseString(PREFIX + "truststore.type", DEF_STORE_TYPE);
			trustStoreProvider = parser.parseString(PREFIX + "truststore.provider", null);
		}
	}

	/**
	 * The checker is consulted only when the key has a non-empty value; an absent or empty value
	 * gives the shared empty password.
	 */
	private static Password optionalPassword(final PropertiesParser parser, final PasswordChecker checker, final String key) {
		String value = parser.parseString(key, "");
		return value.isEmpty() ? NO_PASSWORD : checker.getClearPassword(key);
	}

	/**
	 * Fills the SSL tags of an ORB property value when SSL is on: &lt;keystore&gt;,
	 * &lt;keystore_pass&gt;, &lt;keystore_type&gt;, &lt;key_alias&gt;, &lt;truststore&gt;,
	 * &lt;truststore_pass&gt;, &lt;truststore_type&gt;.
	 * 
	 * @param value
	 *            the value of an ORB property
	 * @return the value with its tags filled; unchanged when SSL is off
	 */
	public String updateOrbProperty(final String value) {
		// When SSL is off the value is returned with its tags left in place; a value without '<'
		// has no tags to fill.
		if (!sslEnabled || value.indexOf('<') < 0) {
			return value;
		}
		// String.replace throws NullPointerException on a null replacement, so the optional file
		// names and alias become empty text; the passwords are never null.
		return value.replace("<keystore>", nonNull(keyStoreFile))
				.replace("<keystore_pass>", keyStorePass.getPasswd())
				.replace("<keystore_type>", keyStoreType)
				.replace("<key_alias>", nonNull(keyAlias))
				.replace("<truststore>", nonNull(trustStoreFile))
				.replace("<truststore_pass>", trustStorePass.getPasswd())
				.replace("<truststore_type>", trustStoreType);
	}

	private static String nonNull(final String value) {
		return value == null ? "" : value;
	}

	@Override
	public boolean isSslEnabled() {
		return sslEnabled;
	}

	@Override
	public boolean isServer() {
		return server;
	}

	@Override
	public boolean isClientAuthSupported() {
		return clientAuthSupported;
	}

	@Override
	public boolean isClientAuthRequired() {
		return clientAuthRequired;
	}

	@Override
	public String getKeyStoreFile() {
		return keyStoreFile;
	}

	/**
	 * @return the key store password, empty if none
	 */
	public Password getKeyStorePass() {
		return keyStorePass;
	}

	@Override
	public String getKeyStoreType() {
		return keyStoreType;
	}

	@Override
	public String getKeyStoreProvider() {
		return keyStoreProvider;
	}

	@Override
	public String getKeyAlias() {
		return keyAlias;
	}

	/**
	 * @return the key password, empty if none
	 */
	public Password getKeyPass() {
		return keyPass;
	}

	@Override
	public String getSslProtocols() {
		return sslProtocols;
	}

	@Override
	public String getCipherSuites() {
		return cipherSuites;
	}

	@Override
	public String getTrustStoreFile() {
		return trustStoreFile;
	}

	/**
	 * @return the trust store password, empty if none
	 */
	public Password getTrustStorePass() {
		return trustStorePass;
	}

	@Override
	public String getTrustStoreType() {
		return trustStoreType;
	}

	@Override
	public String getTrustStoreProvider() {
		return trustStoreProvider;
	}
}
