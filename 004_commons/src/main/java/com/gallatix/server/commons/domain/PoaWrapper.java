package com.gallatix.server.commons.domain;

import com.gallatix.sas.sasPolicy.SASPolicyValues;
import com.gallatix.sas.sasPolicy.SASPolicyValuesHelper;
import com.gallatix.server.commons.InitializationException;
import com.gallatix.server.commons.SASMode;
import com.gallatix.server.commons.alerts.AlertFactory;
import com.gallatix.server.commons.configuration.IiopServerConfiguration;
import com.gallatix.server.commons.monitored.MonitoringClient;

import java.util.ArrayList;
import java.util.List;

import org.jacorb.sasPolicy.SAS_POLICY_TYPE;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.UserException;
import org.omg.CSIIOP.EstablishTrustInClient;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.ServantActivator;
import org.omg.PortableServer.ThreadPolicyValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This wrapper is for a POA.
 */
public class PoaWrapper extends AbstractWrapper {
    private final static Logger LOGGER = LoggerFactory.getLogger(PoaWrapper.class);

    private final OrbWrapper orbWrapper;
    private final String poaOID;
    private final ServantActivator activator;
    private final boolean useServantActivator;
    private final IiopServerConfiguration serverConfig;
    private POA poa;

    /**
     * Constructs the PoaWrapper without an activator.
     *
     * @param orbManager
     *            the manager for the current ORB
     * @param poaOID
     *            the Object Name of the POA
     *
     * @throws InitializationException if anything goes wrong.
     */
    public PoaWrapper(final IiopServerConfiguration serverConfig, final OrbWrapper orbManager, final String poaOID) throws InitializationException {
        this(serverConfig, orbManager, poaOID, false);
    }

    /**
     * Constructs the PoaWrapper without an activator.
     *
     * @param orbManager
     *            the manager for the current ORB
     * @param poaOID
     *            the Object Name of the POA
     *
     * @throws InitializationException if anything goes wrong.
     */
    public PoaWrapper(final IiopServerConfiguration serverConfig, final OrbWrapper orbManager, final String poaOID, final boolean ignoreSas) throws InitializationException {
        this(serverConfig, orbManager, poaOID, null, ignoreSas);
    }

    /**
     * Constructs the PoaWrapper with an activator.
     *
     * @param orbManager
     *            the manager for the current ORB
     * @param poaOID
     *            the Object Name of the POA
     * @param activator
     *            the activator for the servants in this POA
     *
     * @throws InitializationException if anything goes wrong.
     */
    public PoaWrapper(final IiopServerConfiguration serverConfig, final OrbWrapper orbManager, final String poaOID, final ServantActivator activator, final boolean ignoreSas) throws InitializationException {
        super(serverConfig);
        this.orbWrapper = orbManager;
        this.poaOID = poaOID;
        this.activator = activator;
        // A non-null activator switches the POA to USE_SERVANT_MANAGER, so servants are made on
        // demand and not from the active object map.
        this.useServantActivator = this.activator != null;
        this.serverConfig = serverConfig;
        initialize(ignoreSas);
    }

    public String getPoaOID() {
        return poaOID;
    }

    public POA getPoa() {
        return poa;
    }

    public ORB getOrb() {
        return orbWrapper.getOrb();
    }

    public MonitoringClient getMonitorThread() {
        return orbWrapper.getMonitoringClient();
    }

    public boolean isUseServantActivator() {
        return useServantActivator;
    }

    private void initialize(boolean ignoreSas) throws InitializationException {
        final boolean withSAS;
        try {
            // ignoreSas lets a POA such as a monitoring one skip SAS even when the server has SAS
            // enabled.
            withSAS = ignoreSas ? false : (serverConfig.getSasMode() != SASMode.None);
            final Policy[] policies = getPOAPolicies(useServantActivator, withSAS);
            LOGGER.info("Create operational POA {}", poaOID);
            poa = orbWrapper.getRootPOA().create_POA(poaOID, null, policies);

            // The POA keeps its own copies of the policies, so the policy objects can be destroyed
            // once create_POA returns.
            for (final Policy policy : policies) {
                policy.destroy();
            }

            if (activator != null) {
                try {
                    // The servant manager must be set before the POA manager is activated, or
                    // requests could arrive with no activator in place.
                    poa.set_servant_manager(activator);
                    LOGGER.info("Set the activator to {}", activator.getClass().getSimpleName());
                } catch (final UserException e) {
                    LOGGER.error("Failed to set Servant Manager.", e);
                    throw new InitializationException("Failed to set Servant Manager.", e);
                }
            }
            LOGGER.info("Activate operational POA {}", poaOID);
            poa.the_POAManager().activate();
        } catch (final UserException e1) {
            // Only CORBA user exceptions raise the alert; a failure to set the servant manager is
            // rethrown directly as InitializationException.
            notify(AlertFactory.getCreatePOAFail(getSourceIds(), poaOID));
            LOGGER.error("Error creating working POA", e1);
            throw new InitializationException("Error creating working POA", e1);
        }
    }

    /**
     * Get common POA policies In future if SAS security required to set more
     * various policies consider downloading this factory configuration from
     * server side
     *
     * @param withActivator
     *            true iff the servant activator should be used.
     * @param withSAS
     *            true iff SAS is to be enabled.
     * @return a list of policy objects.
     * @throws PolicyError
     *             when the POA policies cannot be created or set.
     */
    private Policy[] getPOAPolicies(final boolean withActivator, final boolean withSAS) throws PolicyError {
        LOGGER.info("Prepare policies for POA {} activator and {} SAS", withActivator ? "with" : "without", withSAS ? "with" : "without");
        final List<Policy> policyList = new ArrayList<>();

        // User Id assignment
        policyList.add(orbWrapper.getRootPOA().create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID));

        // Id uniqueness
        policyList.add(orbWrapper.getRootPOA().create_id_uniqueness_policy(IdUniquenessPolicyValue.UNIQUE_ID));

        // Implicit activation
        policyList.add(orbWrapper.getRootPOA().create_implicit_activation_policy(ImplicitActivationPolicyValue.NO_IMPLICIT_ACTIVATION));

        // Lifespan policy - Get it to stay around
        policyList.add(orbWrapper.getRootPOA().create_lifespan_policy(LifespanPolicyValue.PERSISTENT));

        // Request processing policy
        if (withActivator) {
            policyList.add(orbWrapper.getRootPOA().create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER));
        } else {
            policyList.add(orbWrapper.getRootPOA().create_request_processing_policy(RequestProcessingPolicyValue.USE_ACTIVE_OBJECT_MAP_ONLY));
        }

        policyList.add(orbWrapper.getRootPOA().create_thread_policy(ThreadPolicyValue.ORB_CTRL_MODEL));

        // SAS policies if required
        if (withSAS) {
            final Any sasAny = orbWrapper.getOrb().create_any();
            // Both short fields are set to 64 and the boolean to false.
            SASPolicyValuesHelper.insert(sasAny, new SASPolicyValues(EstablishTrustInClient.value, EstablishTrustInClient.value, false));
            // 102 is the SAS policy type
            policyList.add(orbWrapper.getOrb().create_policy(SAS_POLICY_TYPE.value, sasAny));
        }
        return policyList.toArray(new Policy[0]);
    }
}
