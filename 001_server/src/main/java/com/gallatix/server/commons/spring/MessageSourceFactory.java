/*
 * Spring FactoryBean that looks up a ReloadableResourceBundleMessageSource by the name given to
 * the constructor, in the context supplied by AppContextHelper, and exposes it as a bean. The
 * lookup runs only when Spring asks for the object, so the helper must already hold a context by
 * then. A missing bean gives null rather than an error.
 */
package com.gallatix.server.commons.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

/**
 * Spring factory to retrieve the common {@link ReloadableResourceBundleMessageSource} from the parent {@link ApplicationContext} Ctr
 * requires bean name from constructor-arg to work. Returns null if the bean is not found.
 *
 */
public class MessageSourceFactory extends AbstractContextLoader implements FactoryBean<ReloadableResourceBundleMessageSource> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageSourceFactory.class);

    private final String beanName;

    public MessageSourceFactory(String beanName) {
        this.beanName = beanName;
        LOGGER.info("Created factory to get {} from parent context", beanName);
    }

    /**
     * @see org.springframework.beans.factory.FactoryBean#getObject()
     */
    @Override
    public ReloadableResourceBundleMessageSource getObject() throws Exception {
        // The cast requires the helper's context to be an AbstractApplicationContext; any other
        // type throws ClassCastException.
        AbstractApplicationContext context = (AbstractApplicationContext) getContext();
        LOGGER.debug("Got context {}", context);
        ReloadableResourceBundleMessageSource bean = null;
        // Checking containsBean first avoids the exception getBean throws for an unknown name, but
        // a bean with this name and a different type still makes getBean fail.
        if (context.containsBean(this.beanName)) {
            bean = context.getBean(this.beanName, ReloadableResourceBundleMessageSource.class);
        }
        LOGGER.info("Got bean {}", bean);
        return bean;
    }

    /**
     * @see org.springframework.beans.factory.FactoryBean#getObjectType()
     */
    @Override
    public Class<?> getObjectType() {
        return ReloadableResourceBundleMessageSource.class;
    }

    /**
     * @see org.springframework.beans.factory.FactoryBean#isSingleton()
     */
    @Override
    public boolean isSingleton() {
        // Reporting a singleton lets Spring call getObject once and reuse the result.
        return true;
    }

}
