package com.gallatix.server.commons.domain;

import com.gallatix.server.commons.configuration.IiopServerConfiguration;
import com.gallatix.server.monitoring.MonitoredPOA;

import java.util.Properties;

/**
 * The service the tests of this package run: a Monitored servant on 127.0.0.1, not monitored, and
 * balanced only when the given settings say so.
 */
final class MonitoredServant {

    /**
     * Only static helpers; never instantiated.
     */
    private MonitoredServant() {
    }

    /** The configuration of a service with the given name and port, and the other given settings. */
    static IiopServerConfiguration configuration(String name, String port, Properties props) throws Exception {
        // The given properties are changed in place; these keys overwrite any caller value.
        props.setProperty("service.name", name);
        props.setProperty("orb.properties.file", "classpath:sas-orb.properties");
        props.setProperty("listen.port", port);
        props.setProperty("bind.address", "127.0.0.1");
        // Only a default, so a caller that enables balancing keeps its setting.
        props.putIfAbsent("balancing.enabled", "false");
        props.setProperty("monitor.enabled", "false");
        // An anonymous subclass with an empty checkExtendingProps, so no extra setting is
        // required.
        return new IiopServerConfiguration(props) {
            @Override
            protected void checkExtendingProps() {
            }
        };
    }

    /** Activates the servant "Monitored" on the POA "POA" of the ORB. */
    static ServantWrapper activate(IiopServerConfiguration config, OrbWrapper orbWrapper) throws Exception {
        return new ServantWrapper(config, new PoaWrapper(config, orbWrapper, "POA"), "Monitored", new MonitoredPOA() {
            @Override
            public void ping() {
            }

            @Override
            public String[] monitoredComponents() {
                // An empty array, so the servant reports no monitored components.
                return new String[0];
            }
        }, false);
    }
}
