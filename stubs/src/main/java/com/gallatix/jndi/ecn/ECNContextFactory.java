package com.gallatix.jndi.ecn;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.glassfish.jndi.cosnaming.CNCtxFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the initial context factory of the ECN JNDI provider, which cannot be had: it
 * creates a COS Naming context with {@link CNCtxFactory} and wraps it in an {@link ECNContext}.
 * Selected with {@code java.naming.factory.initial=com.gallatix.jndi.ecn.ECNContextFactory}; the
 * environment is the COS Naming one ({@code java.naming.provider.url}, {@code java.naming.corba.orb}).
 */
public class ECNContextFactory implements InitialContextFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(ECNContextFactory.class);

    /**
     * Creates the COS Naming context for the environment and wraps it.
     *
     * @param environment the JNDI environment
     * @return an {@link ECNContext} around the COS Naming context
     * @throws NamingException if the naming service cannot be reached
     */
    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        Context context = new CNCtxFactory().getInitialContext(environment);
        LOGGER.debug("Created ECN context over {}", context.getClass().getName());
        return new ECNContext(context);
    }
}
