package com.gallatix.commons.security.gssup;

import com.gallatix.commons.Constants;
import com.gallatix.commons.passwd.PasswordEncryptor;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.sas.security.GssUpProviderOperations;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.validation.SchemaFactory;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderSchemaFactory;
import org.omg.GSSUP.InitialContextToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Gives the GSSUP credentials of the calls this server makes to other SAS targets, in one of three
 * ways:
 * <ul>
 * <li>from an XML file (schema GssUpAuthentications.xsd) holding a user and a password, clear or
 * "enc:", per target name, and one without a target for all others;</li>
 * <li>by propagating the credentials of the caller whose request the current thread serves;</li>
 * <li>as one fixed user and password.</li>
 * </ul>
 * The target name of each token is the security context name of this server.
 */
public class GssUpProviderImpl implements GssUpProviderOperations {

	private static final Logger LOGGER = LoggerFactory.getLogger(GssUpProviderImpl.class);

	/**
	 * Kept per thread because each request thread serves one caller. It must be cleared with
	 * setCallerCredentials(null) when the request ends, or a pooled thread keeps the previous
	 * caller's token.
	 */
	private static final ThreadLocal<InitialContextToken> CALLER = new ThreadLocal<>();

	/**
	 * Key of the entry used for any target without its own. An XML entry without a target
	 * attribute gets this key.
	 */
	private static final String DEFAULT_TARGET = "";

	private final String securityContext;

	/**
	 * Each array holds {user, clear password}. The map is filled only in the constructors and only
	 * read afterwards.
	 */
	private final Map<String, String[]> credentials = new HashMap<>();

	private final boolean propagate;

	/**
	 * Reads the credentials of each target from an XML file.
	 * 
	 * @param fileName
	 *            the file, "classpath:" accepted
	 * @param securityContext
	 *            the security context name of this server
	 * @throws SAXException
	 *             if the schema cannot be read
	 * @throws IOException
	 *             if the file cannot be read
	 * @throws JDOMException
	 *             if the file is not valid
	 * @throws GeneralSecurityException
	 *             if a password cannot be deciphered
	 */
	public GssUpProviderImpl(final String fileName, final String securityContext)
			throws SAXException, IOException, JDOMException, GeneralSecurityException {
		this.securityContext = securityContext;
		this.propagate = false;
		// The file is validated against the schema beside this class while it is parsed, so a
		// malformed file fails with JDOMException.
		SAXBuilder builder = new SAXBuilder(new XMLReaderSchemaFactory(SchemaFactory.newInstance(
				XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(getClass().getResource("GssUpAuthentications.xsd"))));
		// Refusing any DOCTYPE keeps entity declarations and external entities out of the parse.
		builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document;
		// Opened through PropertiesLoader, so "classpath:" names work here too. The stream is
		// closed once the document is built.
		try (InputStream in = PropertiesLoader.open(fileName)) {
			document = builder.build(in);
		}
		PasswordEncryptor encryptor = new PasswordEncryptor();
		// A later entry for the same target replaces an earlier one.
		for (Element auth : document.getRootElement().getChildren()) {
			String target = auth.getAttributeValue("target", DEFAULT_TARGET);
			credentials.put(target, new String[] { auth.getAttributeValue("user"),
					encryptor.decrypt(auth.getAttributeValue("password")) });
		}
		LOGGER.info("Read GSSUP credentials of {} targets from {}", credentials.size(), fileName);
	}

	/**
	 * Propagates the credentials of the caller whose request the current thread serves.
	 * 
	 * @param securityContext
	 *            the security context name of this server
	 */
	public GssUpProviderImpl(final String securityContext) {
		this.securityContext = securityContext;
		this.propagate = true;
	}

	/**
	 * Presents one user and password to every target.
	 * 
	 * @param uid
	 *            the user
	 * @param passwd
	 *            the password, clear or "enc:"
	 * @param securityContext
	 *            the security context name of this server
	 * @throws GeneralSecurityException
	 *             if the password cannot be deciphered
	 */
	public GssUpProviderImpl(final String uid, final String passwd, final String securityContext)
			throws GeneralSecurityException {
		this.securityContext = securityContext;
		this.propagate = false;
		// The only entry is the default, so every target gets these credentials.
		credentials.put(DEFAULT_TARGET, new String[] { uid, new PasswordEncryptor().decrypt(passwd) });
	}

	/**
	 * Records the credentials of the caller whose request the current thread serves, for
	 * propagation; null forgets them.
	 * 
	 * @param token
	 *            the caller's token
	 */
	public static void setCallerCredentials(final InitialContextToken token) {
		// remove frees the thread's entry instead of keeping a null value.
		if (token == null) {
			CALLER.remove();
		} else {
			CALLER.set(token);
		}
	}

	@Override
	public InitialContextToken getCredentials(final String target) {
		// The token's target name is always this server's security context, never the target
		// passed in.
		byte[] targetName = securityContext.getBytes(Constants.UTF8);
		if (propagate) {
			InitialContextToken caller = CALLER.get();
			// A new token carries the caller's user and password with this server's target name.
			// With no caller recorded on this thread, null is returned.
			return caller == null ? null : new InitialContextToken(caller.username, caller.password, targetName);
		}
		// A null target uses the default entry; an unknown target falls back to it below.
		String[] cred = credentials.get(target == null ? DEFAULT_TARGET : target);
		if (cred == null) {
			cred = credentials.get(DEFAULT_TARGET);
		}
		if (cred == null) {
			LOGGER.warn("No GSSUP credentials for target {}", target);
			return null;
		}
		// User and password travel in the token as UTF-8 bytes.
		return new InitialContextToken(cred[0].getBytes(Constants.UTF8), cred[1].getBytes(Constants.UTF8), targetName);
	}
}
