package com.gallatix.sas.security;

import org.omg.GSSUP.InitialContextToken;

/**
 * Tie of the local interface security::Authenticator: it hands every call to its delegate.
 */
public class AuthenticatorLocalTie extends _AuthenticatorLocalBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final: _delegate(...) can swap the implementation, and each call goes to whichever one
	 * is set at that moment. A null delegate makes every call throw NullPointerException.
	 */
	private AuthenticatorOperations delegate;

	/**
	 * @param delegate
	 *            the implementation
	 */
	public AuthenticatorLocalTie(final AuthenticatorOperations delegate) {
		this.delegate = delegate;
	}

	/**
	 * @return the implementation
	 */
	public AuthenticatorOperations _delegate() {
		return delegate;
	}

	/**
	 * @param delegate
	 *            the implementation
	 */
	public void _delegate(final AuthenticatorOperations delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean authenticate(final InitialContextToken token) {
		// Forwarded unchanged; the tie adds no checks of its own.
		return delegate.authenticate(token);
	}

	@Override
	public void resetCache() {
		delegate.resetCache();
	}

	@Override
	public boolean authorize(final String target, final String operation) {
		return delegate.authorize(target, operation);
	}
}
