package com.gallatix.server;

import com.gallatix.commons.annotation.CoberturaIgnore;
import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.jmx.configuration.JMXConfig;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * The Server Stopper.
 * 
 */
public final class ServerStopper {
    private static final ServerStopper INSTANCE = new ServerStopper();

    /**
     * @return A single instantiation of the application.
     */
    @CoberturaIgnore
    public static ServerStopper getInstance() {
        return INSTANCE;
    }

    @CoberturaIgnore
    public static void main(String[] args) {
        String user = null;
        String passwd = null;

        // Arguments: args[1] is the user and args[2] the password; args[0] is not read here.
        // Missing values are asked for on the console.
        if (args.length >= 2) {
            user = args[1];
            if (args.length == 3) {
                passwd = args[2];
            }
        }

        ServerStopper stopper = getInstance();

        try {
            stopper.stopService(user, passwd);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }

        System.exit(0);
    }

    /**
     * Invokes the shutdown operation of the service's Shutdown MBean.
     * 
     * @param user username for JMX
     * @param passwd password for JMX
     * @throws ConfigurationException 
     * @throws IOException 
     * @throws javax.management.ReflectionException 
     * @throws javax.management.IntrospectionException 
     * @throws javax.management.InstanceNotFoundException 
     * @throws javax.management.MalformedObjectNameException 
     * @throws javax.management.MBeanException 
     */
    @CoberturaIgnore
    void stopService(String user, String passwd) throws IOException, ConfigurationException,
            MalformedObjectNameException, InstanceNotFoundException, IntrospectionException, ReflectionException,
            MBeanException {
        JMXConnector connector = null;

        try {
            // The URL of the running server comes from the same jmx.properties used on the
            // classpath.
            JMXConfig config = new JMXConfig("classpath:jmx.properties");
            connector = getRemoteMBeanConnection(config.getServiceUrl(), user, passwd);

            MBeanServerConnection remote = connector.getMBeanServerConnection();

            // Only MBeans in the addc domain are searched; if several have SubType=Shutdown, the
            // last one found is used.
            ObjectName qName = new ObjectName("addc:*");

            Set<ObjectInstance> mBeans = remote.queryMBeans(qName, null);

            ObjectInstance shutdown = null;

            for (ObjectInstance object : mBeans) {
                ObjectName oname = object.getObjectName();
                if ("Shutdown".equals(oname.getKeyProperty("SubType"))) {
                    shutdown = object;
                }
            }

            // When no Shutdown MBean is found, nothing is invoked and the method returns normally.
            if (shutdown != null) {
                MBeanInfo mbi = remote.getMBeanInfo(shutdown.getObjectName());
                MBeanOperationInfo[] operations = mbi.getOperations();

                // Calls the first operation the MBean exposes, with no arguments, so the Shutdown
                // MBean must expose its shutdown operation first.
                remote.invoke(shutdown.getObjectName(), operations[0].getName(), new Object[0], new String[0]);
            }
        } finally {
            if (connector != null) {
                try {
                    connector.close();
                } catch (IOException e) { assert e != null; }
            }
        }
    }

    /**
     * Get the MBean Connection, prompting on the console for any missing
     * credentials.
     * 
     * @param serviceUrl the JMX service URL of the server
     * @param user username for JMX, or null to prompt
     * @param passwd password for JMX, or null to prompt
     * @return the connector
     * @throws IOException
     */
    @CoberturaIgnore
    private JMXConnector getRemoteMBeanConnection(JMXServiceURL serviceUrl, String user, String passwd)
            throws IOException {
        Map<String, String[]> env = new ConcurrentHashMap<>();
        String username = user;
        String password = passwd;

        if (user == null) {
            // System.console() is null when there is no terminal, so prompting fails unless both
            // credentials are given as arguments.
            username = System.console().readLine("User: ");
        }

        if (passwd == null) {
            char[] pwd = System.console().readPassword("Password: ");
            password = new String(pwd);
        }

        String[] credentials = { username, password };

        // The standard JMX credentials key; the server side expects a two-element array of user
        // then password.
        env.put("jmx.remote.credentials", credentials);

        return JMXConnectorFactory.connect(serviceUrl, env);
    }

    /**
     * Private no-op constructor.
     */
    private ServerStopper() {
        // no-op constructor
    }
}
