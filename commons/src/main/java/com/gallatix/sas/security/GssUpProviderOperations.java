package com.gallatix.sas.security;

import org.omg.GSSUP.InitialContextToken;

/**
 * Operations of the IDL local interface security::GssUpProvider, which gives the GSSUP
 * credentials of the calls made to other SAS targets.
 */
public interface GssUpProviderOperations {

	/**
	 * @param target
	 *            the name of the target called
	 * @return the credentials to present to it
	 */
	InitialContextToken getCredentials(String target);
}
