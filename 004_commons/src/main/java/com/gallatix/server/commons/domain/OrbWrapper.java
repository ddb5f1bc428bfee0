package com.gallatix.server.commons.domain;

import com.gallatix.commons.iiop.OrbAlreadyExistsException;
import com.gallatix.commons.iiop.OrbHolder;
import com.gallatix.commons.security.gssup.GssUpProviderImpl;
import com.gallatix.sas.security.GssUpProviderLocalTie;
import com.gallatix.server.commons.InitializationException;
import com.gallatix.server.commons.SASMode;
import com.gallatix.server.commons.ServiceState;
import com.gallatix.server.commons.ServiceStatus;
import com.gallatix.server.commons.alerts.AlertFactory;
import com.gallatix.server.commons.configuration.IiopServerConfiguration;
import com.gallatix.server.commons.monitored.MonitoringClient;
import com.gallatix.server.commons.monitored.MonitoringClientFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.jdom2.JDOMException;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.UserException;
import org.omg.CORBA_2_5.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.xml.sax.SAXException;

/**
 * This class is responsible for the running of the Corba ORB.
 *
 * An error on the ORB should be triggered by an exception in run().
 */
public class OrbWrapper extends AbstractWrapper implements DisposableBean, ApplicationContextAware, Runnable, MonitoringClientFactory {
    private final static Logger LOGGER = LoggerFactory.getLogger(OrbWrapper.class);

    private ORB orb;
    private POA rootPOA;
    private MonitoringClient monitoringClient;
    private boolean shutdown;
    private ApplicationContext context;
    private Properties orbProperties;
    private final ServiceState status = new ServiceState();

    private final IiopServerConfiguration serverConfig;

    /**
     * Default constructor creates the orbwrapper and the ORB it is servicing
     *
     * @param serverConfig
     * @throws InitializationException
     * @throws OrbAlreadyExistsException
     */
    public OrbWrapper(final IiopServerConfiguration serverConfig) throws InitializationException, OrbAlreadyExistsException {
        // With no command-line arguments the ORB is configured only from the server configuration
        // properties.
        this(serverConfig, new String[0]);
    }

    /**
     * Creates the orbwrapper and the ORB it is servicing
     *
     * @param serverConfig
     * @param args
     * @throws InitializationException
     * @throws OrbAlreadyExistsException
     */
    public OrbWrapper(final IiopServerConfiguration serverConfig, final String[] args) throws InitializationException, OrbAlreadyExistsException {
        super(serverConfig);
        this.serverConfig = serverConfig;
        this.initialize(args);
    }

    /**
     * This method starts the ORB. This method blocks until it ends - generally
     * because of some external force. This method ends when something terminates
     * the ORB - an exception will occur when this in invoked while the ORB is
     * shutting down.
     */
    @Override
    public void run() {
        LOGGER.info("Start IIOP Service {}.", serverConfig.getServiceName());
        if (serverConfig.isMonitored()) {
            try {
                // A failure to obtain or start the monitored servant is logged and the service
                // keeps running without monitoring.
                final ServantWrapper monitoredServant = context.getBean("monitored", ServantWrapper.class);
                monitoringClient.setMonitoredCobaloc(monitoredServant.getCorbaloc());
                monitoringClient.start();
            } catch (final Exception e) {
                LOGGER.error("Failed to register Monitored object with the Monitor Thread - Monitoring is disabled", e);
            }
        }
        try {
            notify(AlertFactory.getServiceReady(getSourceIds(), serverConfig.getServiceName()));
            status.setStatus(ServiceStatus.STARTED);
            // Releases waiters on the status only after STARTED is set, just before orb.run
            // blocks, so waiters see STARTED and not the initial state.
            status.countDown();
            // orb.run blocks until the ORB is shut down, for example from destroy.
            orb.run();
            status.setStatus(ServiceStatus.STOPPED);
            notify(AlertFactory.getServiceEnds(getSourceIds(), serverConfig.getServiceName()));
        } catch (final Exception e) {
            // An exception from orb.run is stored in the status and not rethrown, so callers must
            // read the status to see the failure.
            status.setStatus(ServiceStatus.ABORTED);
            status.setException(e);
        }
        LOGGER.info("IIOP Service {} ended", serverConfig.getServiceName());
    }

    /**
     * This method shutdowns the current ORB.
     *
     * @see org.springframework.beans.factory.DisposableBean#destroy()
     */
    @Override
    public void destroy() throws Exception {
        // The flag makes destroy run once, so the monitoring client and the ORB are not shut down
        // a second time.
        if (!shutdown) {
            LOGGER.info("Shutting down the ORB");
            shutdown = true;
            if (serverConfig.isMonitored()) {
                monitoringClient.shutdown();
                LOGGER.info("Stopped monitoring thread");
            }
            // Passing true waits for pending requests to complete before the ORB stops.
            orb.shutdown(true);
            LOGGER.info("ORB has been shut down");
        }
    }

    /**
     * Returns the underlying ORB.
     *
     * @return the ORB
     */
    public ORB getOrb() {
        return orb;
    }

    public POA getRootPOA() {
        return rootPOA;
    }

    @Override
    public MonitoringClient getMonitoringClient() {
        return monitoringClient;
    }

    public Properties getOrbProperties() {
        return orbProperties;
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    public ServiceState getStatus() {
        return status;
    }

    /*
     * Initialize the ORB.
     *
     * @throws InitializationException an exception to provoke a reboot if
     * anything fails to initialize.
     */
    private void initialize(final String[] args) throws InitializationException, OrbAlreadyExistsException {
        try {
            LOGGER.info("Initialize ORB.");

            // Create the ORB
            orbProperties = serverConfig.getOrbProperties();
            this.orb = (ORB) ORB.init(args, orbProperties);
            // The ORB is shared through a holder singleton; the declared OrbAlreadyExistsException
            // is how a second ORB is refused.
            OrbHolder.getInstance().setOrb(this.orb);

            // Create a Monitor thread if required
            if (serverConfig.isMonitored()) {
                this.monitoringClient = new MonitoringClient(serverConfig.getNotifier(), serverConfig.getMonitorPeriod(), serverConfig.getMonitorAlertOnFailCount());
            }

            // Get and activate the Root POA
            this.rootPOA = POAHelper.narrow(this.orb.resolve_initial_references("RootPOA"));
            LOGGER.info("Activate root POA.");
            this.rootPOA.the_POAManager().activate();

            // Register the credentials of outgoing calls if SAS is enabled on the client side.
            if (serverConfig.getSasMode() == SASMode.Client || serverConfig.getSasMode() == SASMode.Both) {
                // Security references are registered only after the root POA is active, and only
                // in the client side SAS modes.
                initializeSecurityReferences();
            }
        } catch (final UserException e) {
            notify(AlertFactory.getCreateORBFail(getSourceIds()));
            LOGGER.error("Error creating CORBA ORB.", e);
            throw new InitializationException("Error creating CORBA ORB.", e);
        }
    }

    private void initializeSecurityReferences() {
        final String fName = serverConfig.getServerAuthenticationsFileName();
        GssUpProviderImpl gssUpProvider = null;
        try {
            // Credential source in priority order: an authentications file if one is named, then
            // UID propagation, then the configured server UID and password.
            if (StringUtils.isNotBlank(fName)) {
                gssUpProvider = new GssUpProviderImpl(fName, serverConfig.getSecurityContextName());
            } else if (serverConfig.isPropagateUID()) {
                gssUpProvider = new GssUpProviderImpl(serverConfig.getSecurityContextName());
            } else {
                gssUpProvider = new GssUpProviderImpl(serverConfig.getServerUid(), serverConfig.getServerPass().getPasswd(), serverConfig.getSecurityContextName());
            }
        } catch (SAXException | IOException | JDOMException | GeneralSecurityException e) {
            LOGGER.error("Failed to create GssUpProvider", e);
            throw new RuntimeException("Failed to create GssUpProvider", e);
        }

        try {
            // The SAS layer looks this provider up by this exact reference name.
            orb.register_initial_reference("GssUpProviderImpl", new GssUpProviderLocalTie(gssUpProvider));
            LOGGER.info("Regsitered GssUpProvider with ORB under name {}", "GssUpProviderImpl");
        } catch (InvalidName e) {
            LOGGER.error("Failed to register GssUpProvider with name {}", "GssUpProviderImpl", e);
            throw new RuntimeException("Failed to register GssUpProvider with name GssUpProviderImpl", e);
        }

    }
}
