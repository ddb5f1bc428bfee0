package com.addc.commons.iiop.interceptor;

import com.gallatix.commons.Constants;
import com.gallatix.commons.security.gssup.GssUpProviderImpl;
import com.gallatix.sas.security.AuthenticatorOperations;

import org.jacorb.orb.MinorCodes;
import org.jacorb.orb.portableInterceptor.ORBInitInfoImpl;
import org.jacorb.orb.portableInterceptor.ServerRequestInfoImpl;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UserException;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the ORB's "AuthenticationImpl" whether the caller JacORB's SAS target interceptor has just
 * authenticated may call the operation on the object, named by its object id, and refuses the call
 * with NO_PERMISSION if not. Calls without a SAS context, and _non_existent and _is_a, are left to
 * JacORB. It runs in receive_request, on the thread where the caller was authenticated.
 */
public class SasAuthorizationInterceptor extends LocalObject implements ServerRequestInterceptor {

	private static final Logger LOGGER = LoggerFactory.getLogger(SasAuthorizationInterceptor.class);

	private final ORB orb;

	private final int principalSlot;

	/**
	 * @param info
	 *            the ORB being initialized
	 * @param principalSlot
	 *            the slot where JacORB's SAS target interceptor puts the authenticated principal
	 */
	public SasAuthorizationInterceptor(final ORBInitInfo info, final int principalSlot) {
		this.orb = ((ORBInitInfoImpl) info).getORB();
		this.principalSlot = principalSlot;
	}

	@Override
	public String name() {
		return "SasAuthorizationInterceptor";
	}

	@Override
	public void destroy() {
		// nothing held
	}

	@Override
	public void receive_request_service_contexts(final ServerRequestInfo ri) {
		// the caller is authenticated by JacORB's SAS target interceptor
	}

	@Override
	public void receive_request(final ServerRequestInfo ri) {
		String operation = ri.operation();
		// Calls between local interceptors, existence probes and type checks are let through
		// without asking the authenticator.
		if (((ServerRequestInfoImpl) ri).isLocalInterceptor() || "_non_existent".equals(operation) || "_is_a".equals(operation)) {
			return;
		}
		boolean granted;
		try {
			// Only a string principal means JacORB's SAS target interceptor authenticated the
			// caller; an empty slot (tk_null) means no SAS context, and the call is not checked
			// here.
			if (ri.get_slot(principalSlot).type().kind() != TCKind.tk_string) {
				return;
			}
			// The object id bytes, read as UTF-8, are the target name given to authorize.
			String target = new String(ri.object_id(), Constants.UTF8);
			granted = ((AuthenticatorOperations) orb.resolve_initial_references("AuthenticationImpl")).authorize(target, operation);
			LOGGER.debug("Authorization of {} on {}: {}", operation, target, granted);
		} catch (UserException e) {
			LOGGER.error("Cannot authorize {}", operation, e);
			granted = false;
		}
		if (!granted) {
			// COMPLETED_NO because the servant has not been invoked yet.
			throw new NO_PERMISSION("Not authorized: " + operation, MinorCodes.SAS_TSS_FAILURE, CompletionStatus.COMPLETED_NO);
		}
	}

	@Override
	public void send_reply(final ServerRequestInfo ri) {
		// Cleared on every way a request can end (reply, exception, other), so the caller's
		// credentials do not outlast its request.
		GssUpProviderImpl.setCallerCredentials(null);
	}

	@Override
	public void send_exception(final ServerRequestInfo ri) {
		GssUpProviderImpl.setCallerCredentials(null);
	}

	@Override
	public void send_other(final ServerRequestInfo ri) {
		GssUpProviderImpl.setCallerCredentials(null);
	}
}
