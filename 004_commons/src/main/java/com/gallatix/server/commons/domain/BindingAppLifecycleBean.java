package com.gallatix.server.commons.domain;

import com.gallatix.balancing.client.LeaseManager;
import com.gallatix.balancing.client.NeferLeaseManager;
import com.gallatix.commons.naming.SimpleNameParser;
import com.gallatix.jndi.balancing.SeshatLeaseManager;
import com.gallatix.jndi.ecn.ECNContext;
import com.gallatix.server.commons.configuration.IiopServerConfiguration;
import com.gallatix.server.commons.spring.ApplicationLifecyleBean;

import java.util.Enumeration;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingException;

import org.omg.CORBA.SystemException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes the servant on its own thread once the application context is ready, retrying every
 * two seconds until the naming service or balancer accepts it, and withdraws the binding when the
 * context closes.
 */
public class BindingAppLifecycleBean extends Thread implements ApplicationLifecyleBean {
    private final static Logger LOGGER = LoggerFactory.getLogger(BindingAppLifecycleBean.class);

    private final IiopServerConfiguration config;
    private final ServantWrapper servant;
    private final Name objName;
    private final Name ctxtName;
    private final Name fullName;
    private LeaseManager leaseManager;
    private Context context;
    private Context rootContext;
    private volatile boolean published;

    public BindingAppLifecycleBean(IiopServerConfiguration config, ServantWrapper servant) throws NamingException {
        super("BindingAppLifecycleBean");
        this.config = config;
        this.servant = servant;
        NameParser parser = new SimpleNameParser();
        ctxtName = parser.parse(config.getNamingContextName());
        objName = parser.parse(servant.getObjectOID());
        // The full name is the context path plus the object OID joined by "/", so a context "a/b"
        // and OID "x" give "a/b/x"; the balanced path binds under this full name.
        fullName = parser.parse(config.getNamingContextName() + "/" + servant.getObjectOID());
    }

    @Override
    public void run() {
        // Try to publish the service if necessary.
        while (!this.publishMe()) {
            try {
                // Interruption does not end the loop, so this thread keeps retrying until
                // publishing succeeds.
                this.sleep(2000);
            } catch (InterruptedException e) {
                LOGGER.debug("", e);
            }
        }

        // Set only after a successful publish, so contextClosing skips unbinding when nothing was
        // published.
        this.published = true;
        LOGGER.info("Servant has been published successfully");
    }

    @Override
    public void contextReady() {
        this.start();
    }

    @Override
    public void contextClosing() {
        // If the publishing thread is still retrying, nothing is removed here and the thread keeps
        // running.
        if (published) {
            // Because everything is already published, we need to un-publish.
            if (config.isBalanced()) {
                if (config.isUseNamingService()) {
                    // Need to remove binding from balanced group bound with LeaseManager through naming service
                    try {
                        leaseManager.removeBinding(fullName, servant.getObjectRef());
                    } catch (final NamingException | SystemException e) {
                        LOGGER.error("Problem removing object from BalancedGroup bound to {}", fullName, e);
                    }
                } else {
                    // Invoke LeaseManager's removeBinding directly for static binding to Balancer
                    try {
                        leaseManager.removeBinding(config.getNeferUrl(), servant.getObjectRef());
                    } catch (final NamingException | SystemException e) {
                        LOGGER.error("Problem removing object from BalancedGroup {}", config.getNeferUrl(), e);
                    }
                }
            } else if (config.isUseNamingService()) {
                try {
                    // The plain case unbinds only the object name and leaves any contexts created
                    // by getContextForBinding in place.
                    context.unbind(objName);
                } catch (final NamingException | SystemException e) {
                    LOGGER.error("Problem unbinding {}", objName, e);
                }
            }
        }
    }

    @Override
    public void contextShutdown() {
        // The lease manager is created only on the balanced path, so it stays null when balancing
        // is off or publishing never reached it.
        if (leaseManager != null) {
            leaseManager.shutdown();
        }
    }

    /**
     * Walks the configured context path one part at a time from the root, creating any missing
     * subcontext, and returns the deepest context. An empty path returns the root context itself.
     */
    private Context getContextForBinding() throws NamingException {
        Context ctxt = rootContext;

        Enumeration<String> parts = ctxtName.getAll();
        while (parts.hasMoreElements()) {
            String name = parts.nextElement();

            try {
                ctxt = (Context) ctxt.lookup(name);
                LOGGER.info("Found context {}", name);
            } catch (final NameNotFoundException e) {
                // If context is not found, create one and bind it.
                LOGGER.info("Create and bind new context to {}", name);
                // Another server may create the same context between the lookup and the bind, so
                // the bind can fail as already bound.
                Context nextCtxt = ctxt.createSubcontext(name);
                try {
                    ctxt.bind(name, nextCtxt);
                    ctxt = nextCtxt;
                } catch (final NameAlreadyBoundException re) {
                    // The name is already bound, so look up the existing context instead.
                    ctxt = (Context) ctxt.lookup(name);
                }
            }
        }
        return ctxt;
    }

    /*
     * When starting up, try to publish the servant. If successful, return
     * true. if anything fails, return false.
     */
    private boolean publishMe() {
        try {
            // Get a context on the naming service if necessary
            if (config.isUseNamingService()) {
                // A new InitialContext is built on every attempt, so each retry resolves the
                // naming service again.
                final InitialContext initialContext = new InitialContext(config.getNamingEnvironment(servant.getOrb()));
                rootContext = (Context) initialContext.lookup("");
                context = getContextForBinding();
            }

            if (config.isBalanced()) {
                if (config.isUseNamingService()) {
                    // Try to register with balanced group bound with LeaseManager through naming service
                    LOGGER.info("Bind servant through balanced group in the naming tree");
                    // The cast requires the root context from the naming environment to be an
                    // ECNContext; any other type throws ClassCastException, which is not a
                    // NamingException and so is not retried.
                    leaseManager = new SeshatLeaseManager((ECNContext) rootContext);
                    leaseManager.addBinding(fullName, config.getNeferUrl().getGroup(), config.isRandomSelection(), config.getBalancerLeaseTimeSecs(),
                            servant.getObjectRef());
                } else {
                    // Try to register with Balancer directly through LeaseManager
                    LOGGER.info("Bind servant directly to balancer");
                    leaseManager = new NeferLeaseManager(servant.getOrb());
                    leaseManager.addBinding(config.getNeferUrl(), config.isRandomSelection(), config.getBalancerLeaseTimeSecs(), servant.getObjectRef());
                }
            } else if (config.isUseNamingService()) {
                LOGGER.info("Bind servant to {} on context {}", objName, ctxtName);
                try {
                    // A stale binding from an earlier run of the same OID makes bind fail, and the
                    // rebind replaces it with the current reference.
                    context.bind(objName, servant.getObjectRef());
                } catch (final NameAlreadyBoundException nre) {
                    // Re-bind to overwrite the existing name binding.
                    context.rebind(objName, servant.getObjectRef());
                }
            }
            // Succeeded without exceptions, so return true.
            return true;
        } catch (final NamingException | SystemException e) {
            // We couldn't publish the service so return false.
            LOGGER.warn("Failed to publish the servant - {}", e.getMessage());
            if (leaseManager != null) {
                // The next attempt creates a new lease manager.
                leaseManager.shutdown();
                leaseManager = null;
            }
            // Any naming failure, including one after the context was resolved, restarts the whole
            // publish on the next attempt.
            return false;
        }
    }
}
