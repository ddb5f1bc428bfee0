/*
 * Spring factory bean that fetches a ServerAuthenticationProvider by a bean name fixed at
 * construction, looking it up in the context returned by the inherited getContext. When that
 * context has no bean under the name, the factory yields null.
 */
package com.gallatix.server.commons.security.web;

import com.gallatix.server.commons.security.ServerAuthenticationProvider;
import com.gallatix.server.commons.spring.AbstractContextLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;

/**
 * Returns a {@link ServerAuthenticationProvider} from a parent spring context.
 */
public class AuthenticationProviderFactory extends AbstractContextLoader implements FactoryBean<ServerAuthenticationProvider> {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationProviderFactory.class);

    private final String beanName;

    public AuthenticationProviderFactory(String beanName) {

        super();
        this.beanName = beanName;
        LOGGER.info("Created factory to get {} from parent context", beanName);

    }

    @Override
    public ServerAuthenticationProvider getObject() throws Exception {

        ApplicationContext context = this.getContext();

        LOGGER.debug("Got context {}", context);

        ServerAuthenticationProvider bean = null;
        // Checking containsBean first means a missing name gives null instead of an exception from
        // getBean.
        if (context.containsBean(this.beanName)) {

        	// Spring's typed getBean throws if the named bean is not a
        	// ServerAuthenticationProvider.
        	bean = context.getBean(this.beanName, ServerAuthenticationProvider.class);

        }

        LOGGER.info("Got bean {}", bean);

        return bean;
    }

    @Override
    public Class<?> getObjectType() {
        return ServerAuthenticationProvider.class;
    }

    @Override
    public boolean isSingleton() {
        // Returning true lets Spring cache the first getObject result rather than repeating the
        // lookup.
        return true;
    }
}
