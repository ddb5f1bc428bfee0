/*
 * Boots a named server process and later stops it. main and startService load extra security
 * providers from a text file, then create a single shared runner whose execute method starts the
 * JMX adaptor, then the Spring context, and hands the context's authentication provider to JMX
 * when authentication is not file based. execute then registers a shutdown hook, starts the ORB
 * and then Tomcat on their own threads when the context defines them, and creates a tag file once
 * both have started. main then waits for both threads, deletes the pid file and exits, while stop
 * closes the context and waits the same way.
 */
package com.gallatix.server;

import com.gallatix.commons.Constants;
import com.gallatix.commons.annotation.CoberturaIgnore;
import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.jmx.JMXAdaptorFactory;
import com.gallatix.commons.jmx.MBeanHelperException;
import com.gallatix.commons.jmx.configuration.JMXConfig;
import com.gallatix.server.commons.ServiceState;
import com.gallatix.server.commons.ServiceStatus;
import com.gallatix.server.commons.domain.OrbWrapper;
import com.gallatix.server.commons.jmx.ServerShutdown;
import com.gallatix.server.commons.jmx.auth.JMXSpringAccessController;
import com.gallatix.server.commons.jmx.auth.JMXSpringAuthentication;
import com.gallatix.server.commons.security.ServerAuthenticationProvider;
import com.gallatix.server.commons.spring.ContextHook;
import com.gallatix.server.commons.tomcat.TomcatWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Provider;
import java.security.Security;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The Application Server Runner.
 * 
 */
public final class ServerRunner {
    /**
     * Static class logger.
     */
    private static final Logger LOGGER;

    static {
        // Slf4J is initialised before the logger is created, so the logger obtained next uses that
        // setup.
        Constants.initSlf4J();
        LOGGER = LoggerFactory.getLogger(ServerRunner.class);
        String ver = System.getProperty("java.version");
        String vendor = System.getProperty("java.vm.vendor");
        String vmname = System.getProperty("java.vm.name");
        LOGGER.info("Running on {} {} version {}", vendor, vmname, ver);
    }

    /**
     * The name of the service, as given at the time of starting the service.
     */
    private final String serviceName;

    /**
     * The single instance of the runner.
     */
    private static ServerRunner instance;

    /**
     * The application context.
     */
    AbstractApplicationContext context;

    /**
     * Text file listing, one per line, the class names of security providers
     * to load beyond those provided by the Java SE default. Lines starting
     * with '#' are ignored.
     */
    private static final String PROVIDERS_FILE = "config/extra.providers";

    /**
     * Created in startJmxAdaptor and shut down at the end of waitForProcessEnd, so execute must
     * run before either wait or stop is used.
     */
    private JMXAdaptorFactory jmxAdaptor;

    /**
     * Stays null when the context has no tomcatWrapper bean or the ORB failed first;
     * waitForProcessEnd then skips the join.
     */
    private Thread tomcatThread;

    /**
     * Stays null when the context has no orbWrapper bean; waitForProcessEnd then skips the join.
     */
    private Thread orbThread;

    @CoberturaIgnore
    public static void startService(String service) throws Exception {
        // Providers are registered before the runner starts, so they are in place when JMX and
        // Spring initialise.
        initializeProviders();
        ServerRunner runner = getInstance(service);

        // Returns as soon as the services have started; unlike main, it does not wait for their
        // threads.
        runner.execute();
    }

    @CoberturaIgnore
    public static void stopService() throws Exception {
        // Uses the singleton created by startService, so startService must have been called first.
        instance.stop();
    }

    /**
     * The main method.
     * 
     * @param args
     *            The command line arguments
     */
    @CoberturaIgnore
    public static void main(String[] args) {
        // Exits with status 10 unless there is exactly one argument, the service name.
        checkArgs(args);
        initializeProviders();
        ServerRunner runner = getInstance(args[0]);

        try {
            runner.execute();
            // Blocks until the Tomcat and ORB threads end, and then shuts the JMX adaptor down.
            runner.waitForProcessEnd();
            // The pid file is named after the service in the working directory, e.g. service
            // "alpha" gives "alpha.pid"; it is removed only after a normal end.
            File pid = new File(args[0] + ".pid");
            if (pid.exists()) {
                if (!pid.delete()) {
                    LOGGER.warn("Failed to delete {}", pid);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to run {} Service", args[0], e);
            // Any failure while starting or waiting exits with status 1 and leaves the pid file in
            // place.
            System.exit(1);
        }

        LOGGER.info("Service {} terminated.", args[0]);
        System.exit(0);
    }

     @CoberturaIgnore
    private static void checkArgs(String[] args) {
        if (args.length != 1) {
            System.out.println("Missing required arguments");
            System.out.println("Usage:");
            System.out.println("    ServerRunner <ServiceName>");
            System.out.println("    ServiceName - The name of the service you are starting");
            System.out.println();
            System.exit(10);
        }
    }

    @CoberturaIgnore
    static synchronized ServerRunner getInstance(String service) {
        if (instance == null) {
            instance = new ServerRunner(service);
        }

        return instance;
    }

    @CoberturaIgnore
    void stop() {
        // Closes the Spring context first, then blocks in waitForProcessEnd until the service
        // threads end.
        context.close();
        waitForProcessEnd();
        LOGGER.info("Service {} terminated.", this.serviceName);
    }

    @CoberturaIgnore
    void waitForProcessEnd() {
        // now wait for the threads to finish
        if (this.tomcatThread != null) {
            try {
                // An interrupt is only logged at debug level, and the method moves on to the ORB
                // thread without waiting again.
                this.tomcatThread.join();
            } catch (InterruptedException e) {
                LOGGER.debug(e.getMessage());
            }
        }
        if (this.orbThread != null) {
            try {
                this.orbThread.join();
            } catch (InterruptedException e) {
                LOGGER.debug(e.getMessage());
            }
        }
        // Needs jmxAdaptor to have been set by startJmxAdaptor.
        this.jmxAdaptor.shutdown();
    }

    @CoberturaIgnore
    void execute() throws Exception {
        // Start the JMX adaptor before initializing the Spring context
        System.setProperty("jmx.helper.platform.mbs", "true");

        LOGGER.info("Starting Service {}", serviceName);

        // The authenticator is null when JMX authentication is file based; otherwise it still
        // needs a provider taken from the context below.
        JMXSpringAuthentication authenticator = startJmxAdaptor();
        context = new ClassPathXmlApplicationContext("classpath:applicationContext.xml");

        LOGGER.info("Put the root context into the Holder");
        // Publishes the context so that other code can reach it through AppContextHelper.
        AppContextHelper.getInstance().setAppContext(context);

        // Only Spring-based JMX authentication needs the provider; without the bean the
        // authenticator gets no provider, and the log says remote JMX is unavailable.
        if (authenticator != null) {
            if (context.containsBean("serverAuthenticationProvider")) {
                ServerAuthenticationProvider provider = context.getBean("serverAuthenticationProvider",
                        ServerAuthenticationProvider.class);
                authenticator.setProvider(provider);
            } else {
                LOGGER.error("Attempt to set the Spring Authentication Provider for JMX in an unsecured service. Remote JMX will be unavailable");
            }
        }

        LOGGER.info("JMX Adaptor running on URL {}", jmxAdaptor.getServiceUrl());

        ContextHook contextHook = new ContextHook(context);
        // The hook closes over the context when the JVM exits; the same hook is passed, with the
        // service name, to ServerShutdown.
        Runtime.getRuntime().addShutdownHook(contextHook);
        ServerShutdown.getInstance(contextHook, serviceName);

        // The ORB starts before Tomcat, and Tomcat is tried only if the ORB started or is not
        // configured; the tag file is written only when both checks return true.
        if (startIiopService()) {
            if (startTomcatService()) {
                createTagFile();
            }
        }
    }

    @CoberturaIgnore
    private boolean startTomcatService() throws Exception {
        // A context without a tomcatWrapper bean counts as success and returns true.
        if (context.containsBean("tomcatWrapper")) {
            TomcatWrapper tomcat = context.getBean("tomcatWrapper", TomcatWrapper.class);
            LOGGER.info("Start the Tomcat instance");
            // The thread name carries the service name, e.g. "Catalina-alpha".
            tomcatThread = new Thread(tomcat, "Catalina-" + this.serviceName);
            tomcatThread.start();

            ServiceState state = tomcat.getStatus();
            state.waitForMe();

            // The status is read only after waitForMe returns; ABORTED stops the runner and
            // rethrows the cause, and any other non-STARTED status stops it and returns false
            // without an exception.
            if (state.getStatus() == ServiceStatus.ABORTED) {
                this.stop();
                throw state.getException();
            }

            if (state.getStatus() != ServiceStatus.STARTED) {
                LOGGER.warn("Tomcat failed to start correctly, aborting");
                this.stop();
                return false;
            }
        }
        return true;
    }

    /**
     * Start the ORB in its own thread, if one is configured.
     * 
     * @return false if the ORB did not start correctly
     * @throws Exception
     *             the cause if the ORB aborted
     */
    @CoberturaIgnore
    private boolean startIiopService() throws Exception {
        // Same pattern as startTomcatService: an absent orbWrapper bean returns true, ABORTED
        // stops the runner and rethrows, and any other non-STARTED status stops it and returns
        // false.
        if (context.containsBean("orbWrapper")) {
            OrbWrapper orbWrapper = context.getBean("orbWrapper", OrbWrapper.class);
            LOGGER.info("Start the IIOP Service instance");
            // The thread name carries the service name, e.g. "ORB-alpha".
            orbThread = new Thread(orbWrapper, "ORB-" + this.serviceName);
            orbThread.start();

            ServiceState state = orbWrapper.getStatus();
            state.waitForMe();

            if (state.getStatus() == ServiceStatus.ABORTED) {
                this.stop();
                throw state.getException();
            }
            if (state.getStatus() != ServiceStatus.STARTED) {
                LOGGER.warn("ORB failed to start correctly, aborting");
                this.stop();
                return false;
            }
        }
        return true;
    }

    /**
     * @return the Spring based JMX authenticator, or null if authentication
     *         is file based
     * @throws MBeanHelperException
     * @throws IOException
     * @throws ConfigurationException
     */
    @CoberturaIgnore
    private JMXSpringAuthentication startJmxAdaptor() throws MBeanHelperException, IOException, ConfigurationException {
        // Get the configuration
        jmxAdaptor = new JMXAdaptorFactory();
        // Stays null on the file-based path, which tells execute that no provider is needed.
        JMXSpringAuthentication authenticator = null;
        JMXConfig config = jmxAdaptor.getConfig();

        // File-based authentication takes its access controller and authenticator from the
        // configuration; otherwise both are built from the admin and monitor roles, and the
        // authenticator is returned so execute can inject the provider.
        if (config.isAuthFileBased()) {
            jmxAdaptor.setAccessController(config.getAccessController());
            jmxAdaptor.setAuthenticator(config.getJmxAuthenticator());
        } else {
            JMXSpringAccessController accessControl = new JMXSpringAccessController(config.getAdminRole(), config
                    .getMonitorRole());
            jmxAdaptor.setAccessController(accessControl);
            authenticator = new JMXSpringAuthentication(config.getAdminRole(), config.getMonitorRole());
            jmxAdaptor.setAuthenticator(authenticator);
        }
        LOGGER.info("Start the JMX Adaptor");
        // Initialised only after both the access controller and the authenticator are set.
        jmxAdaptor.initialize();
        return authenticator;
    }

    @CoberturaIgnore
    private void createTagFile() {
        // Create (if necessary) the tag file
        File workDir = new File(System.getProperty("user.dir"));
        // Hidden file named after the service in the working directory, e.g. ".alpha".
        File tag = new File(workDir, "." + serviceName);

        // An existing file is reused; if createNewFile returns false, only a warning is logged.
        if (!tag.exists()) {
            try {
                if (tag.createNewFile()) {
                    LOGGER.info("Created tag file {}", tag.getAbsolutePath());
                } else {
                    LOGGER.warn("Failed to create tag file {}", tag.getAbsolutePath());
                }
            } catch (IOException e) {
                LOGGER.error("Failed to create tag file for {}", serviceName, e);
            }
        }
        // Deletion on exit is registered even when the file already existed, so a normal JVM exit
        // removes it.
        tag.deleteOnExit();
    }

/**
     * Loads and registers the security providers whose class names are listed
     * in the providers file, unless a provider of the same name is already
     * registered.
     */
    @CoberturaIgnore
    private static void initializeProviders() {
        // Set before any provider is loaded.
        System.setProperty("org.jboss.logging.provider", "slf4j");
        LOGGER.info("Load any supplementary security providers");
        InputStream inStream = null;
        try {
            // A missing file is logged as an error and ends the method with no providers added.
            inStream = new FileInputStream(PROVIDERS_FILE);
        } catch (FileNotFoundException e) {
            LOGGER.error("Failed to open file {}, no providers to load", PROVIDERS_FILE);
            return;
        }
        LOGGER.info("Load provider class names from {}", PROVIDERS_FILE);
        BufferedReader br = null;
        String className;
        try {
            br = new BufferedReader(new InputStreamReader(inStream, Constants.UTF8));
            while ((className = br.readLine()) != null) {
                className = className.trim();
                // Lines are trimmed first, so blank lines and lines such as "  # note" are
                // skipped.
                if (!StringUtils.isBlank(className) && className.charAt(0) != '#') {
                    try {
                        LOGGER.info("Load provider {}", className);
                        Class<?> clz = Class.forName(className);
                        // A class that is not a Provider is logged and skipped.
                        if (Provider.class.isAssignableFrom(clz)) {
                            @SuppressWarnings("unchecked")
                            Class<Provider> providerClass = (Class<Provider>) clz;
                            Provider provider = providerClass.newInstance();
                            // Skips a provider whose name is already registered; addProvider
                            // appends it and returns its position, which is logged.
                            if (null == Security.getProvider(provider.getName())) {
                                LOGGER.info("Added {} at position {}", className, Security.addProvider(provider));
                            }
                        } else {
                            LOGGER.error("{} is not a security Provider", className);
                        }
                    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                        // A failure on one line is logged, and the remaining lines are still
                        // processed.
                        LOGGER.error("Failed to create instance of provider {}", className, e);
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("Error reading {}", PROVIDERS_FILE, e);
        } finally {
            // Closing the reader also closes the underlying file stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LOGGER.debug("Error closing {}", PROVIDERS_FILE, e);
                }
            }
        }
    }

    /**
     * Private constructor.
     */
    private ServerRunner(String serviceName) {
        // Reached only through getInstance, which keeps a single runner.
        this.serviceName = serviceName;
    }

}
