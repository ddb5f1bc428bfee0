package com.gallatix.sas.security;

import org.omg.GSSUP.InitialContextToken;

/**
 * Operations of the IDL local interface security::Authenticator, which checks the GSSUP
 * credentials and the rights of the callers of a SAS target.
 */
public interface AuthenticatorOperations {

	/**
	 * @param token
	 *            the GSSUP token of the caller
	 * @return true if the credentials are accepted
	 */
	boolean authenticate(InitialContextToken token);

	/**
	 * Forgets the callers already authenticated.
	 */
	void resetCache();

	/**
	 * @param target
	 *            the name of the object called
	 * @param operation
	 *            the operation called
	 * @return true if the authenticated caller may call the operation
	 */
	boolean authorize(String target, String operation);
}
