/*
 * Binds CORBA object references into a JNDI naming context, checks whether a name resolves to a
 * live object, and removes its own bindings at shutdown. The context is created lazily from the
 * server configuration's naming environment on the first isObjectActive or bind call, then reused.
 * Each successful bind records its name in a list that unbindAll walks. Failures are logged and
 * also raised as translated alerts through the configured notifier.
 */
package com.gallatix.server.commons.naming;

import com.gallatix.commons.alerts.Alert;
import com.gallatix.commons.i18n.I18nTextFactory;
import com.gallatix.commons.naming.NamingHelper;
import com.gallatix.server.commons.alerts.AlertFactory;
import com.gallatix.server.commons.configuration.IiopServerConfiguration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class allows the binding and unbinding of a new registration in a JNDI naming context. When binding it creates a
 * InitialContext with the required properties. The class will keep track of all newly bind service to be able to
 * unbind them all when shutting down.
 * 
 */
public final class NamingServiceHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(NamingServiceHelper.class);

    private final IiopServerConfiguration serverConfig;
    private final ORB orb;

    /**
     * Names bound successfully by this instance, in bind order; the list is never cleared, so a
     * second unbindAll repeats the same unbinds.
     */
    private final List<String> cosNames = new ArrayList<>();

    /**
     * Stays null until prepareContext succeeds; a failed creation leaves it null, so the next call
     * tries again.
     */
    private Context namingContext;

    public NamingServiceHelper(IiopServerConfiguration serverConfig, ORB orb) {
        this.serverConfig = serverConfig;
        this.orb = orb;
    }

    /**
     * True for a CORBA reference whose _non_existent check returns false, or for any non-CORBA
     * object bound to the name; every failure yields false rather than an exception.
     */
    public boolean isObjectActive(String cosName) {
        try {
            prepareContext();
            Object o = namingContext.lookup(cosName);
            if (o instanceof org.omg.CORBA.Object) {
                org.omg.CORBA.Object object = (org.omg.CORBA.Object) o;
                if (!object._non_existent()) {
                    LOGGER.info("An active CORBA Object is bound to {}", cosName);
                    return true;
                } else {
                    return false;
                }
            } else {
                LOGGER.info("A java Object {} is bound to {}", o, cosName);
                return true;
            }
        } catch (NameNotFoundException e) {
            LOGGER.warn("Nothing bound to {}", cosName, e);
            return false;
        } catch (NamingException e) {
            notify(AlertFactory.getLookupFailed(cosName));
            LOGGER.error("Error during lookup.", e);
            return false;
        } catch (SystemException e) {
            LOGGER.warn("The CORBA Object bound to {} cannot be reached", cosName, e);
            return false;
        }
    }

    public void bind(org.omg.CORBA.Object servant, String cosName) throws NamingException {
        LOGGER.info("Bind service to {}", cosName);
        // The context is prepared before the null check, so a null servant still triggers context
        // creation and its possible failure.
        prepareContext();
        if (servant == null) {
            notify(AlertFactory.getBindNoServant());
            LOGGER.error("There is no servant to bind.");
            throw new NullPointerException("There is no servant to bind.");
        }
        try {
           NamingHelper.bindAll(cosName, servant, namingContext);
           // Recorded only after bindAll returns, so unbindAll never touches names whose binding
           // failed.
           cosNames.add(cosName);
        } catch (NamingException e) {
            notify(AlertFactory.getBindServantFailed(cosName, e));
            LOGGER.error("Failed to bind servant to {}", cosName, e);
            throw e;
        }
    }

    public void unbindAll() throws NamingException {

        // Throws unless bind or isObjectActive has already created the context.
        if (namingContext == null) {
            throw new NamingException("Naming Service has not been initialized");
        }

        Name name;
        for (String cosName : cosNames) {
            LOGGER.info("Unbind service from {}", cosName);
            try {
                // Parse and unbind failures are caught separately and only alerted, so one bad
                // entry does not stop the remaining names from being unbound.
                name = namingContext.getNameParser(cosName).parse(cosName);
                try {
                    namingContext.unbind(name);
                } catch (NamingException e) {
                    notify(AlertFactory.getUnbindServantFailed(cosName, e));
                    LOGGER.error("Failed to unbind {}", cosName, e);
                }
            } catch (NamingException e) {
                notify(AlertFactory.getInvalidCosName(cosName));
                LOGGER.error("Invalid Cos Name {}", cosName, e);
            }
        }
    }

    private void prepareContext() throws NamingException {
        if (namingContext == null) {
            Hashtable<Object, Object> env = serverConfig.getNamingEnvironment(orb);
            LOGGER.info("Create initial context with environment {}", env);
            try {
                namingContext = new InitialContext(env);
            } catch (NamingException e) {
                notify(AlertFactory.getNamingFail());
                LOGGER.error("Failed to get Initial Naming Context.", e);
                throw e;
            }
        }
    }

    private void notify(Alert alert) {
        // Alert texts are resolved through the server message bundle before the notifier receives
        // them.
        serverConfig.getNotifier().notifyAlert(alert, I18nTextFactory.getTranslator("com.gallatix.server.Messages"));
    }
}
