/*
 * Activates a CORBA servant under a fixed object id on the POA held by a PoaWrapper, either
 * directly from a servant instance or, when that POA uses a servant activator, by creating only a
 * reference from an interface id. All the work runs in the constructor: it stores the fields,
 * picks the path, obtains the object reference, and builds a ManagedObject carrying a corbaloc
 * address. It registers that object with the POA's monitor thread when monitoring is enabled. A
 * failed activation raises an alert through notify and an InitializationException, so a
 * constructed wrapper has its reference and managed object assigned.
 */
package com.gallatix.server.commons.domain;

import com.gallatix.commons.Constants;
import com.gallatix.server.commons.InitializationException;
import com.gallatix.server.commons.ManagedObject;
import com.gallatix.server.commons.alerts.AlertFactory;
import com.gallatix.server.commons.configuration.IiopServerConfiguration;

import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class wraps a CORBA Servant. It can activate and keep the information about the servant. It will
 * notify state changes of the servant.
 * 
 */
public class ServantWrapper extends AbstractWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServantWrapper.class);

    private final PoaWrapper poaWrapper;
    private final String objectOID;
    private final Servant servant;
    private final String interfaceId;
    private final boolean monitored;
    private final IiopServerConfiguration serverConfig;

    private ManagedObject managedObject;
    private org.omg.CORBA.Object objectRef;

    /**
     * The interface id stays null, which the activator path would pass to create_reference_with_id
     * if the POA uses a servant activator.
     */
    public ServantWrapper(IiopServerConfiguration serverConfig, PoaWrapper poaWrapper,
                          String objectOID, Servant servant, boolean monitored) throws InitializationException {
        this(serverConfig, poaWrapper, objectOID, servant, null, monitored);
    }

    /**
     * The servant stays null, which the direct path would pass to activate_object_with_id if the
     * POA does not use a servant activator.
     */
    public ServantWrapper(IiopServerConfiguration serverConfig, PoaWrapper poaWrapper,
                          String objectOID, String interfaceId, boolean monitored) throws InitializationException {
        this(serverConfig, poaWrapper, objectOID, null, interfaceId, monitored);
    }

    private ServantWrapper(IiopServerConfiguration serverConfig, PoaWrapper poaWrapper,
                          String objectOID, Servant servant, String interfaceId, boolean monitored)
            throws InitializationException {

        super(serverConfig);

        this.poaWrapper = poaWrapper;
        this.objectOID = objectOID;
        this.servant = servant;
        this.interfaceId = interfaceId;
        this.serverConfig = serverConfig;
        // Both flags must be true, e.g. a monitored server with monitored=false keeps this object
        // out of the monitor thread.
        this.monitored = serverConfig.isMonitored() && monitored;
        // Runs after every field is set because both init paths read them, including serverConfig
        // for the corbaloc.
        initialize();
    }

    public String getObjectOID() {
        return objectOID;
    }

    public org.omg.CORBA.Object getObjectRef() {
        return objectRef;
    }

    public String getInterfaceId() {
        return interfaceId;
    }

    public ManagedObject getManagedObject() {
        return managedObject;
    }

    /**
     * Reads from managedObject, which is null until one of the init methods has assigned it; their
     * success logs call this only after that assignment.
     */
    public String getCorbaloc() {
        return managedObject.getCorbaloc();
    }

    public ORB getOrb() {
        return poaWrapper.getOrb();
    }

    private void initialize() throws InitializationException {
        // The POA's activator setting, not which constructor was used, decides whether the servant
        // or the interface id is used.
        if (poaWrapper.isUseServantActivator()) {
            initWithActivator();
        } else {
            initWithoutActivator();
        }
    }

    private void initWithoutActivator() throws InitializationException {
        try {
            LOGGER.info("Activate servant {} on poa {}", objectOID, poaWrapper.getPoaOID());
            POA poa = poaWrapper.getPoa();
            // The UTF-8 bytes of objectOID are the POA key, and the same string forms the last
            // segment of the corbaloc.
            byte[] oid = objectOID.getBytes(Constants.UTF8);
            poa.activate_object_with_id(oid, servant);
            objectRef = poa.servant_to_reference(servant);
            LOGGER.debug("Got Object Ref: {}", objectRef);
            managedObject = new ManagedObject(objectOID, objectRef, getCorbaloc(objectOID, poaWrapper.getPoaOID()));
            if (monitored) {
                poaWrapper.getMonitorThread().addComponent(managedObject);
            }
            LOGGER.info("Activated Servant {}", getCorbaloc());
        } catch (UserException e) {
            notify(AlertFactory.getActivationFail(getSourceIds(), objectOID, poaWrapper.getPoaOID()));
            LOGGER.error("Failed to activate servant {}", objectOID, e);
            throw new InitializationException("Failed to activate servant " + objectOID, e);
        }
    }

    private void initWithActivator() throws InitializationException {
        try {
            LOGGER.info("Create and activate servant {} on poa {} with interface id {}", objectOID, poaWrapper.getPoaOID(), interfaceId);
            byte[] oid = objectOID.getBytes(Constants.UTF8);
            // Only a reference is created here; no servant is activated, so the POA's servant
            // activator must supply one when a request arrives.
            objectRef = poaWrapper.getPoa().create_reference_with_id(oid, interfaceId);
            managedObject = new ManagedObject(objectOID, objectRef, getCorbaloc(objectOID, poaWrapper.getPoaOID()));
            if (monitored) {
                poaWrapper.getMonitorThread().addComponent(managedObject);
            }
            LOGGER.info("Activated Servant {}", getCorbaloc());
        } catch (WrongPolicy e) {
            notify(AlertFactory.getInterfaceActivationFailed(getSourceIds(), objectOID, poaWrapper.getPoaOID(),
                    interfaceId, e.getLocalizedMessage()));
            LOGGER.error("Failed to activate servant {}", objectOID, e);
            throw new InitializationException("Failed to activate servant " + objectOID, e);
        }
    }

    /**
     * For example, with SSL off, listen port 2809, service "Svc", poa "P" and object "Obj", the
     * result is "corbaloc:iiop:1.2@" then the local host name, then ":2809/Svc/P/Obj".
     */
    private String getCorbaloc(String objectName, String poaName) {
        StringBuilder corbaloc = new StringBuilder("corbaloc:");
        if (serverConfig.getSslConfig().isSslEnabled()) {
            corbaloc.append("ssliop:1.2@");
        } else {
            corbaloc.append("iiop:1.2@");
        }
        corbaloc.append(Constants.localHostFullName).append(':').append(serverConfig.getListenPort()).append('/');
        corbaloc.append(serverConfig.getServiceName()).append('/').append(poaName).append('/').append(objectName);
        return corbaloc.toString();
    }
}
