package com.gallatix.jndi.balancing;

import com.gallatix.balancing.client.AbstractLeaseManager;
import com.gallatix.jndi.ecn.ECNContext;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NotContextException;

import org.omg.CORBA.portable.ObjectImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Seshat lease manager of the balancing JNDI provider, which cannot be had: it keeps
 * a leased binding in the naming tree. A binding made with a name creates the missing contexts
 * along that name, rebinds the object under it, and rebinds it again every lease period until it is
 * removed; removing it unbinds the name. A binding made with a Nefer URL is only kept and renewed, as
 * {@link com.gallatix.balancing.client.NeferLeaseManager} does.
 */
public class SeshatLeaseManager extends AbstractLeaseManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SeshatLeaseManager.class);

    private final ECNContext context;

    /**
     * @param context the root context of the naming tree
     */
    public SeshatLeaseManager(ECNContext context) {
        if (context == null) {
            throw new IllegalArgumentException("A root context is required");
        }
        this.context = context;
    }

    @Override
    protected String iorOf(org.omg.CORBA.Object obj) {
        if (!(obj instanceof ObjectImpl)) {
            throw new IllegalArgumentException("Not a CORBA object reference: " + obj.getClass().getName());
        }
        return ((ObjectImpl) obj)._orb().object_to_string(obj);
    }

    @Override
    protected void publish(Lease lease) throws NamingException {
        if (lease.getName() != null) {
            createContexts(lease.getName());
            context.rebind(lease.getName(), lease.getObject());
            LOGGER.info("Bound {} in the naming tree for group {}", lease.getName(), lease.getGroup());
        }
    }

    @Override
    protected void renew(Lease lease) throws NamingException {
        if (lease.getName() != null) {
            context.rebind(lease.getName(), lease.getObject());
            LOGGER.info("Rebound {} in the naming tree", lease.getName());
        }
    }

    @Override
    protected void withdraw(Lease lease) throws NamingException {
        if (lease.getName() != null) {
            context.unbind(lease.getName());
            LOGGER.info("Unbound {} from the naming tree", lease.getName());
        }
    }

    /**
     * Creates every missing context along the name, leaving out its last component.
     */
    private void createContexts(Name fullName) throws NamingException {
        for (int i = 1; i < fullName.size(); i++) {
            Name ctxName = fullName.getPrefix(i);
            try {
                if (!(context.lookup(ctxName) instanceof Context)) {
                    throw new NotContextException(ctxName + " is bound to an object, not a context");
                }
            } catch (NameNotFoundException e) {
                try {
                    context.createSubcontext(ctxName);
                    LOGGER.info("Created context {}", ctxName);
                } catch (NameAlreadyBoundException raced) {
                    // Another server created it between the lookup and here.
                    LOGGER.info("Context {} was created meanwhile", ctxName);
                }
            }
        }
    }
}
