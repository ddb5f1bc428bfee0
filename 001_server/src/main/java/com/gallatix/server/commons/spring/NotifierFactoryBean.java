package com.gallatix.server.commons.spring;

import com.gallatix.commons.alerts.Notifier;
import com.gallatix.server.commons.configuration.ServerConfiguration;

import org.springframework.beans.factory.FactoryBean;

/**
 * FactoryBean which returns the {@link Notifier} associated with the {@link ServerConfiguration}. Allowing the notifier to be injected as a bean.
 *
 */
public class NotifierFactoryBean implements FactoryBean<Notifier> {

    private final Notifier notifier;

    /**
     * The notifier is read once at construction; later changes to the configuration's notifier are
     * not seen.
     */
    public NotifierFactoryBean(ServerConfiguration config) {
        notifier = config.getNotifier();
    }

    /**
     * @see org.springframework.beans.factory.FactoryBean#getObject()
     */
    @Override
    public Notifier getObject() throws Exception {
        return notifier;
    }

    /**
     * @see org.springframework.beans.factory.FactoryBean#getObjectType()
     */
    @Override
    public Class<?> getObjectType() {
        return Notifier.class;
    }

    /**
     * @see org.springframework.beans.factory.FactoryBean#isSingleton()
     */
    @Override
    public boolean isSingleton() {
        return true;
    }

}
