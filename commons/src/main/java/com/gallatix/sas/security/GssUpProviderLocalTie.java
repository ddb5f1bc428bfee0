package com.gallatix.sas.security;

import org.omg.GSSUP.InitialContextToken;

/**
 * Tie of the local interface security::GssUpProvider: it hands every call to its delegate.
 */
public class GssUpProviderLocalTie extends _GssUpProviderLocalBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final: _delegate(...) can swap the implementation, and each call goes to whichever one
	 * is set at that moment.
	 */
	private GssUpProviderOperations delegate;

	/**
	 * @param delegate
	 *            the implementation
	 */
	public GssUpProviderLocalTie(final GssUpProviderOperations delegate) {
		this.delegate = delegate;
	}

	/**
	 * @return the implementation
	 */
	public GssUpProviderOperations _delegate() {
		return delegate;
	}

	/**
	 * @param delegate
	 *            the implementation
	 */
	public void _delegate(final GssUpProviderOperations delegate) {
		this.delegate = delegate;
	}

	@Override
	public InitialContextToken getCredentials(final String target) {
		// Forwarded unchanged; a null delegate makes this throw NullPointerException.
		return delegate.getCredentials(target);
	}
}
