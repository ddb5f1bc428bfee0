/*
 * Gives local GssUpProvider implementations the repository id that _ids() reports, returning a
 * copy so callers cannot alter the stored array.
 */
package com.gallatix.sas.security;

/**
 * Base of the local implementations of security::GssUpProvider.
 */
public abstract class _GssUpProviderLocalBase extends org.omg.CORBA.LocalObject implements GssUpProvider {

	private static final long serialVersionUID = 1L;

	private final String[] typeIds = { "IDL:com/gallatix/sas/security/GssUpProvider:1.0" };

	@Override
	public String[] _ids() {
		return typeIds.clone();
	}
}
