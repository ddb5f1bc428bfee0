package com.gallatix.server.commons.spring;

import com.gallatix.server.commons.configuration.ServerConfiguration;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;

/**
 * Spring factory to retrieve the {@link ServerConfiguration} from the parent {@link ApplicationContext} Ctr requires bean name from
 * constructor-arg to work. Returns null if the bean is not found.
 *
 */
public class ServerConfigFactory extends AbstractContextLoader implements FactoryBean<ServerConfiguration> {

    private final String beanName;

    public ServerConfigFactory(String beanName) {
        this.beanName = beanName;
    }

    /**
     * @see org.springframework.beans.factory.FactoryBean#getObject()
     */

    @Override
    public ServerConfiguration getObject() throws Exception {
        ApplicationContext context = getContext();
        ServerConfiguration bean = null;
        // As with the message source, a missing name gives null, while a bean of another type
        // throws.
        if (context.containsBean(this.beanName)) {
            bean = context.getBean(this.beanName, ServerConfiguration.class);
        }
        return bean;
    }

    /**
     * @see org.springframework.beans.factory.FactoryBean#getObjectType()
     */
    @Override
    public Class<?> getObjectType() {
        return ServerConfiguration.class;
    }

    /**
     * @see org.springframework.beans.factory.FactoryBean#isSingleton()
     */
    @Override
    public boolean isSingleton() {
        return true;
    }

}
