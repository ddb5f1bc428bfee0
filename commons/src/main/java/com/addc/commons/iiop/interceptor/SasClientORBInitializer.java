package com.addc.commons.iiop.interceptor;

import org.jacorb.sasPolicy.SAS_POLICY_TYPE;
import org.jacorb.security.sas.SASClientInterceptor;
import org.jacorb.security.sas.SASPolicyFactory;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;

/**
 * Client side of SAS (sas.mode Client or Both): JacORB's SAS client interceptor puts into every
 * outgoing call a GSSUP token with the credentials the ORB's "GssUpProviderImpl" gives for the
 * target (see {@link GssUpSasContext}, which the ORB property jacorb.security.sas.contextClass must
 * name). It also lets the ORB create the SAS policy (type 102) the server's POAs carry.
 */
public class SasClientORBInitializer extends LocalObject implements ORBInitializer {

	@Override
	public void pre_init(final ORBInitInfo info) {
		// everything is done in post_init
	}

	@Override
	public void post_init(final ORBInitInfo info) {
		try {
			// Any failure becomes INITIALIZE, so the ORB fails to start rather than sending calls
			// without GSSUP tokens.
			info.add_client_request_interceptor(new SASClientInterceptor(info));
		} catch (Exception e) {
			throw (INITIALIZE) new INITIALIZE("SAS client interceptor: " + e).initCause(e);
		}
		// Shared with the server initializer, which tolerates both being installed.
		registerSasPolicy(info);
	}

	/**
	 * Registers JacORB's factory of the SAS policy (type 102) unless the other SAS initializer of the
	 * ORB already did.
	 * 
	 * @param info
	 *            the ORB being initialized
	 */
	static void registerSasPolicy(final ORBInitInfo info) {
		// Both SAS initializers call this. Registering a second factory for the same policy type
		// throws BAD_INV_ORDER, which is ignored here.
		try {
			info.register_policy_factory(SAS_POLICY_TYPE.value, new SASPolicyFactory());
		} catch (BAD_INV_ORDER e) {
			// sas.mode Both: already registered
		}
	}
}
