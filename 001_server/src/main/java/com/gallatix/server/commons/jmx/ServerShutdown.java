package com.gallatix.server.commons.jmx;

import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.server.commons.spring.ContextHook;

import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton MBean which may be used (via JMX Console) to shutdown  a server.
 *
 */
public class ServerShutdown extends StandardMBean implements IServerShutdown {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServerShutdown.class);
	/** MBean instance */
	private static ServerShutdown instance;

	/** Called from ContextHook to shutdown service */
	private final ContextHook hook;
	/** Service name (for logging) */
	private final String serviceName;
	
    /**
     * Get instance of an MBean, creating and registering it on first use.
     */
    public static synchronized ServerShutdown getInstance(ContextHook hook, String serviceName) {
        if(instance == null) {
        	try {
        		// The service name goes into the ObjectName unquoted, so characters such as ',',
        		// '=' or ':' in it make construction fail.
        		ObjectName oName = new ObjectName("addc:Type=Server,Id=" + serviceName + ",SubType=Shutdown");
        		// Once set, instance is returned for every later call, whatever hook and service
        		// name are passed.
        		instance = new ServerShutdown(hook, serviceName);
        		MBeanServerHelper.getInstance().registerStandardMBean(instance, oName);
              	LOGGER.info("Created shutdown MBean {}", oName);
        	}
            catch (Exception e)  {
            	// Any failure is only logged, so the caller gets null if construction failed, or
            	// an unregistered instance if registration failed; the next call does not retry
            	// because instance is then set.
            	LOGGER.error("Exception creating ServerShutdown MBean {}:", e.getMessage());
            }
        }
        return instance;
    }

    /**
     * Constructor.
     * 
     * @param hook						- Called to actually shutdown the app
     * @param name						- Service name (for logging)
     */
    public ServerShutdown(ContextHook hook, String name) {
    	// false means this is a standard MBean rather than an MXBean, with IServerShutdown as its
    	// management interface.
    	super(IServerShutdown.class, false);
    	
    	this.hook = hook;
    	serviceName = name;
	}

	/**
	 * Shut down the server.
	 */
	@Override
	public void stopServer() {
		LOGGER.info("Request to shut down {}" , serviceName);

		// Shutdown runs on a separate thread so this JMX operation can return to the console
		// before the context is torn down.
		ShutdownThread thread = new ShutdownThread(hook, serviceName);
		thread.start();
	}
	
    /* (non-Javadoc)
     * @see javax.management.StandardMBean#getDescription(javax.management.MBeanInfo)
     */
    @Override
    protected String getDescription(MBeanInfo info) {
        return "MBean used to shut down a service over JMX";
    }
}
