package com.addc.commons.iiop.interceptor;

import org.jacorb.orb.standardInterceptors.SASComponentInterceptor;
import org.jacorb.sasPolicy.ATLAS_POLICY_TYPE;
import org.jacorb.security.sas.ATLASPolicyFactory;
import org.jacorb.security.sas.SASInitializer;
import org.jacorb.security.sas.SASTargetInterceptor;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;

/**
 * Server side of SAS (sas.mode Server or Both): the objects of POAs with the SAS policy (type 102)
 * publish a GSSUP requirement in their references, JacORB's SAS target interceptor accepts a call
 * only with a GSSUP token the ORB's "AuthenticationImpl" authenticates (see {@link GssUpSasContext},
 * which the ORB property jacorb.security.sas.contextClass must name), and
 * {@link SasAuthorizationInterceptor} then asks it to authorize the operation.
 */
public class SasServerORBInitializer extends LocalObject implements ORBInitializer {

	@Override
	public void pre_init(final ORBInitInfo info) {
		// everything is done in post_init
	}

	@Override
	public void post_init(final ORBInitInfo info) {
		try {
			// The slot must exist before the interceptors are built. SASTargetInterceptor writes
			// the principal through this static field, and SasAuthorizationInterceptor is given
			// the same id.
			SASInitializer.sasPrincipalNamePIC = info.allocate_slot_id();
			info.add_server_request_interceptor(new SASTargetInterceptor(info));
			info.add_ior_interceptor(new SASComponentInterceptor(info));
			// Registered after the target interceptor, whose principal it reads from the slot.
			info.add_server_request_interceptor(new SasAuthorizationInterceptor(info, SASInitializer.sasPrincipalNamePIC));
		} catch (Exception e) {
			throw (INITIALIZE) new INITIALIZE("SAS server interceptors: " + e).initCause(e);
		}
		// For sas.mode Both the client initializer may already have registered this factory.
		SasClientORBInitializer.registerSasPolicy(info);
		// asked for by JacORB's IOR interceptor
		info.register_policy_factory(ATLAS_POLICY_TYPE.value, new ATLASPolicyFactory());
	}
}
