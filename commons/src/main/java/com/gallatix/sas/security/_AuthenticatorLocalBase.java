/*
 * Gives local Authenticator implementations the repository id that _ids() reports, returning a
 * copy so callers cannot alter the stored array.
 */
package com.gallatix.sas.security;

/**
 * Base of the local implementations of security::Authenticator.
 */
public abstract class _AuthenticatorLocalBase extends org.omg.CORBA.LocalObject implements Authenticator {

	private static final long serialVersionUID = 1L;

	private final String[] typeIds = { "IDL:com/gallatix/sas/security/Authenticator:1.0" };

	@Override
	public String[] _ids() {
		return typeIds.clone();
	}
}
