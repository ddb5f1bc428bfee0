/*
 * Builds an embedded Tomcat from a TomcatConfiguration, runs it on whichever thread calls run, and
 * stops it when the bean is disposed. The constructor configures everything through initialize:
 * property substitution, an optional access log valve, the NIO connector with TLS from initTls
 * when enabled, a root context, the service's web application and naming. run starts the server,
 * records its progress in the shared ServiceState and then blocks until the server's await
 * returns. destroy stops the server only when that state shows a start under way or done, so
 * callers run run on its own thread and watch getStatus.
 */
package com.gallatix.server.commons.tomcat;

import com.gallatix.commons.ssl.configuration.SSLConfig;
import com.gallatix.server.commons.ServiceState;
import com.gallatix.server.commons.ServiceStatus;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardEngine;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.AccessLogValve;
import org.apache.commons.lang.StringUtils;
import org.apache.coyote.http11.Http11NioProtocol;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

public class TomcatWrapper
	implements DisposableBean, Runnable
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TomcatWrapper.class);

    /**
     * Any instance has passed TomcatConfiguration's checks, since its constructor throws
     * otherwise. Its values go onto the connector unchanged.
     */
    private final TomcatConfiguration config;
    private Tomcat tomcat;
    /**
     * Written by run and destroy and handed out by getStatus, so other threads can see start
     * progress, the final outcome and any captured exception.
     */
    private final ServiceState status = new ServiceState();

    /**
     * Creates and configures the embedded Tomcat instance.
     * @throws IOException if a web application path cannot be resolved
     */
    public TomcatWrapper(TomcatConfiguration config) throws IOException
    {
        this.config = config;
        this.initialize();
    }

    @Override
    public void run()
    {
        LOGGER.info("Start Tomcat service {}", config.getServiceName());
        try
        {
        	status.setStatus(ServiceStatus.STARTING);
	        // Connector problems may leave the connector in the FAILED state without start
	        // throwing. The state is therefore checked explicitly, which turns that case into an
	        // ABORTED status.
	        tomcat.start();
	        LifecycleState state = tomcat.getConnector().getState();
	        if(state == LifecycleState.FAILED) {
	        	throw new LifecycleException("Connector initialization failed, see server logs for details");
	        }
	        status.setStatus(ServiceStatus.STARTED);
	        LOGGER.info("Tomcat is started");
	        // Called after STARTED is recorded and before await, which would otherwise hold it
	        // back for the server's whole lifetime.
	        status.countDown();
	        // Blocks this thread until the server's await returns; only then is STOPPED recorded
	        // here.
	        tomcat.getServer().await();
	        status.setStatus(ServiceStatus.STOPPED);
        }
        catch(Exception e)
        {
            // Any failure, including the FAILED connector case, ends as ABORTED. The exception is
            // kept in the status and countDown is called, so the failure path signals too.
            LOGGER.error("Failed to start Tomcat" , e);
            status.setStatus(ServiceStatus.ABORTED);
            status.setException(e);
            status.countDown();
        }

        LOGGER.info("Tomcat service {} ended", config.getServiceName());
    }

    /**
     * Stops Tomcat once it is starting or started, after the start in progress; aborted or
     * never-started instances are left alone.
     */
    public void destroy() throws Exception
    {
        LOGGER.info("Stop Tomcat service {}", config.getServiceName());
        if(status.getStatus() == ServiceStatus.STARTED || status.getStatus() == ServiceStatus.STARTING) {
			try {
				tomcat.stop();
		        status.setStatus(ServiceStatus.STOPPED);
			} catch (LifecycleException e) {
	            // On failure the status keeps its current value and the error is only logged.
	            LOGGER.error("Failed to stop Tomcat" , e);
			}
        }
    }

    public ServiceState getStatus() {
    	return status;
    }
    /**
     * Only prepares Tomcat; nothing starts until run. catalina.base must be set, because a null
     * path makes the File constructor below throw NullPointerException.
     */
    private void initialize() throws IOException
    {
    	// An existing PROPERTY_SOURCE setting is kept. Otherwise ServerPropertySource is
    	// registered, so ${...} references in configuration that Tomcat parses, such as
    	// context.xml, resolve from tomcat.properties.
    	if(!System.getProperties().containsKey("org.apache.tomcat.util.digester.PROPERTY_SOURCE")) {
    		System.setProperty("org.apache.tomcat.util.digester.PROPERTY_SOURCE", "com.gallatix.server.commons.tomcat.ServerPropertySource");
    	}
    	
    	// Jar scanning skips these name patterns. Unlike the property above, this overwrites any
    	// value already set.
    	System.setProperty("tomcat.util.scan.StandardJarScanFilter.jarsToSkip", 
    			"jcifs.jar,commons-*.jar,jakarta-oro.jar,xerces*.jar,xml*.jar,tomcat*.jar");
    	String catalinaBase = System.getProperty("catalina.base");
    	
        LOGGER.info("Create new tomcat instance");
        tomcat = new Tomcat();
        if(config.isLogHttpAccess()) {
            // The valve sits on the engine, so it logs requests for every context added below.
            // With rotation and renameOnRotate, the current file is the prefix plus .log, for
            // example http_access.log under logs, and it is renamed with its date when rotated.
            StandardEngine engine = (StandardEngine)tomcat.getEngine();
            AccessLogValve accessLog = new AccessLogValve();
            // Buffered writes mean an entry can reach the file some time after its request.
            accessLog.setBuffered(true);
            accessLog.setEnabled(true);
            accessLog.setDirectory(config.getAccessLogDir());
            accessLog.setPrefix(config.getAccessLogPrefix());
            accessLog.setSuffix(".log");
            accessLog.setRotatable(true);
            accessLog.setRenameOnRotate(true);
            accessLog.setPattern(config.getAccessLogPattern());
            engine.addValve(accessLog);
        }

        LOGGER.info("Create the connector for the tomcat instance");
		Connector connector = tomcat.getConnector();
		// Set before the attributes below, which are applied to the protocol handler chosen here.
		connector.setProtocolHandlerClassName(Http11NioProtocol.class.getName());
		connector.setPort(config.getPort());
		connector.setScheme(config.getScheme());
		connector.setSecure(config.isSecure());
		// Attributes are set by name; address limits listening to the configured interface.
		connector.setAttribute("address", config.getBindAddress());
		SSLConfig sslConf = config.getSslConfig();
		// SSLEnabled is always set, true or false; the TLS attributes follow only when it is true.
		connector.setAttribute("SSLEnabled", sslConf.isSslEnabled());
		if(sslConf.isSslEnabled()) {
			initTls(connector, sslConf);
		}
		connector.setAttribute("maxThreads", config.getMaxThreads());
		connector.setAttribute("maxHttpHeaderSize", config.getMaxHeaderSize());
		connector.setAttribute("emptySessionPath", true);
		// With lookups off, remote hosts are reported and logged as IP addresses instead of
		// resolved names.
		connector.setAttribute("enableLookups", false);
		connector.setAttribute("acceptCount", config.getAcceptCount());
		connector.setAttribute("connectionTimeout", config.getConnectionTimeout());
		connector.setAttribute("disableUploadTimeout", config.isDisableUploadTimeout());
        LOGGER.info("Configured connector from tomcat.properties");
        
        File base = new File(catalinaBase);
        File baseDir = new File(base, "webapps");
        
        // The empty path makes this the root context, served from <catalina.base>/webapps.
        // getCanonicalPath can throw the IOException the constructor declares.
        Context rootCtx = tomcat.addContext("", baseDir.getCanonicalPath());
        LOGGER.info("Create {} context docpath {}", rootCtx.getBaseName(), rootCtx.getDocBase());
        
        File warFile = new File(baseDir, config.getWarFileName());
        // The web application is mounted under the service name. Service billing with war file
        // billing.war maps /billing to <catalina.base>/webapps/billing.war.
        Context warContext = tomcat.addWebapp("/" + config.getServiceName(), warFile.getCanonicalPath());
        LOGGER.info("Create {} context docpath {}", warContext.getBaseName(), warContext.getDocBase());

        File configDir = new File(base, "config");
        File contextXml = new File(configDir, "context.xml");

        // context.xml in <catalina.base>/config is optional. When present, it applies to the web
        // application only, not to the root context.
        if(contextXml.exists()) {
        	// Built as a file URL from the canonical path because setConfigFile takes a URL.
        	URL url = new URL("file", null, -1, contextXml.getCanonicalPath());
            warContext.setConfigFile(url);
            LOGGER.info("Set config file to {}", url);
        }
        
        // Turns on JNDI naming before run starts the server.
        tomcat.enableNaming();
    }
    
	/**
	 * Copies the SSL settings onto the connector as named attributes. Keystore file, password,
	 * type and alias are always set. The provider, key password, protocols and ciphers are set
	 * only when non-blank, leaving Tomcat's own defaults otherwise. Truststore settings apply only
	 * when a truststore file is given.
	 */
	private void initTls(Connector connector, SSLConfig sslConf) {
		// Required client auth is checked first and so wins over supported. true demands a client
		// certificate, want asks for one without demanding it, and false asks for none.
		if(sslConf.isClientAuthRequired()) {
			connector.setAttribute("clientAuth", "true");
		} else if(sslConf.isClientAuthSupported()){
			connector.setAttribute("clientAuth", "want");
		} else {
			connector.setAttribute("clientAuth", "false");
		}

        connector.setAttribute("keystoreFile", sslConf.getKeyStoreFile());
        connector.setAttribute("keystorePass", sslConf.getKeyStorePass().getPasswd());
        connector.setAttribute("keystoreType", sslConf.getKeyStoreType());

        if(StringUtils.isNotBlank(sslConf.getKeyStoreProvider()))
        {
            connector.setAttribute("keystoreProvider", sslConf.getKeyStoreProvider());
        }

        connector.setAttribute("keyAlias", sslConf.getKeyAlias());

        if(StringUtils.isNotBlank(sslConf.getKeyPass().getPasswd())){
            connector.setAttribute("keyPass", sslConf.getKeyPass().getPasswd());
        }

		if(StringUtils.isNotBlank(sslConf.getSslProtocols())) {
			connector.setAttribute("sslEnabledProtocols", sslConf.getSslProtocols());
		}
		
		if(StringUtils.isNotBlank(sslConf.getCipherSuites())) {
			connector.setAttribute("ciphers", sslConf.getCipherSuites());
		}

		if(StringUtils.isNotBlank(sslConf.getTrustStoreFile()))
		{
			connector.setAttribute("truststoreFile",sslConf.getTrustStoreFile());
			if(StringUtils.isNotBlank(sslConf.getTrustStorePass().getPasswd())){
                connector.setAttribute("truststorePass", sslConf.getTrustStorePass().getPasswd());
            }
			connector.setAttribute("truststoreType", sslConf.getTrustStoreType());

			if(StringUtils.isNotBlank(sslConf.getTrustStoreProvider()))
			{
				connector.setAttribute("truststoreProvider", sslConf.getTrustStoreProvider());
			}
		}
	}
}
