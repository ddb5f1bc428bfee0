package com.gallatix.server.monitoring.stub;

import com.gallatix.server.monitoring.MonitorPOATie;

import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Monitoring Service, which cannot be had: a small JacORB server serving a
 * {@code Monitor} at {@code corbaloc:iiop:1.2@<host>:<port>/MonitoringService}. It records the
 * components that register, and every few seconds pings each of them and drops those whose lease ran
 * out (see {@link MonitorServant}).
 * <p>
 * Start: {@code java com.gallatix.server.monitoring.stub.MonitoringServer <port> [host]} (host
 * default {@code localhost}); the ping period is {@value #DEFAULT_PING_SECONDS} seconds. The class
 * path needs the JacORB jars, the javax.rmi jar, 005_server and an SLF4J binding with its
 * configuration.
 */
public class MonitoringServer {
    /** Short object key the Monitor is reachable under. */
    public static final String OBJECT_KEY = "MonitoringService";
    /** Implementation name, the first part of the persistent object key. */
    public static final String IMPL_NAME = "MonitoringServer";
    /** Name of the persistent POA serving the Monitor. */
    public static final String POA_NAME = "MonitorPOA";
    /** Object id of the Monitor. */
    public static final String OBJECT_ID = "Monitor";
    /** Default ping period in seconds. */
    public static final int DEFAULT_PING_SECONDS = 10;

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitoringServer.class);

    private final String host;
    private final int port;
    private final int pingSecs;
    private ORB orb;
    private Timer pingTimer;

    /**
     * @param host the host to listen on and publish in references
     * @param port the port to listen on
     * @param pingSecs the period between two pings of the registered components, in seconds
     */
    public MonitoringServer(String host, int port, int pingSecs) {
        if (pingSecs <= 0) {
            throw new IllegalArgumentException("The ping period must be positive, not " + pingSecs);
        }
        this.host = host;
        this.port = port;
        this.pingSecs = pingSecs;
    }

    /**
     * Starts the ORB, activates the Monitor and starts pinging.
     *
     * @return the corbaloc of the Monitor
     * @throws UserException if the POA or the Monitor cannot be set up
     */
    public synchronized String start() throws UserException {
        if (orb != null) {
            throw new IllegalStateException("Already started");
        }
        Properties props = new Properties();
        props.setProperty("OAIAddr", host);
        props.setProperty("OAPort", Integer.toString(port));
        props.setProperty("jacorb.implname", IMPL_NAME);
        props.setProperty("jacorb.orb.objectKeyMap." + OBJECT_KEY, IMPL_NAME + "/" + POA_NAME + "/" + OBJECT_ID);
        // A component that accepts the ping but never answers holds a sweep for one period at most.
        props.setProperty("jacorb.connection.client.pending_reply_timeout", Long.toString(pingSecs * 1000L));
        orb = ORB.init(new String[0], props);

        POA rootPoa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        POAManager manager = rootPoa.the_POAManager();
        Policy[] policies = {rootPoa.create_lifespan_policy(LifespanPolicyValue.PERSISTENT),
                rootPoa.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID)};
        POA poa = rootPoa.create_POA(POA_NAME, manager, policies);
        MonitorServant servant = new MonitorServant(orb);
        poa.activate_object_with_id(OBJECT_ID.getBytes(StandardCharsets.US_ASCII), new MonitorPOATie(servant, poa));
        manager.activate();

        pingTimer = new Timer("MonitoringServer-ping", true);
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    servant.checkComponents();
                } catch (RuntimeException e) {
                    LOGGER.warn("Checking the components failed", e);
                }
            }
        }, pingSecs * 1000L, pingSecs * 1000L);

        LOGGER.info("Monitoring Service stand-in listening at {}, pinging every {} s", getCorbaloc(), pingSecs);
        return getCorbaloc();
    }

    /**
     * @return the corbaloc of the Monitor
     */
    public String getCorbaloc() {
        return "corbaloc:iiop:1.2@" + host + ":" + port + "/" + OBJECT_KEY;
    }

    /**
     * Serves requests until {@link #stop()} is called.
     */
    public void run() {
        orb.run();
    }

    /**
     * Stops pinging and shuts the ORB down. Does nothing if not started.
     */
    public synchronized void stop() {
        if (orb != null) {
            pingTimer.cancel();
            orb.shutdown(true);
            orb = null;
            LOGGER.info("Monitoring Service stand-in stopped");
        }
    }

    /**
     * Starts the server and serves until the JVM is stopped.
     *
     * @param args {@code <port> [host]}
     * @throws UserException if the server cannot be set up
     */
    public static void main(String[] args) throws UserException {
        String portText = args.length > 0 ? args[0] : null;
        String host = args.length > 1 ? args[1] : "localhost";
        int port;
        try {
            port = Integer.parseInt(portText);
        } catch (NumberFormatException e) {
            System.err.println("Usage: MonitoringServer <port> [host]");
            System.exit(2);
            return;
        }
        MonitoringServer server = new MonitoringServer(host, port, DEFAULT_PING_SECONDS);
        System.out.println(server.start());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop, "MonitoringServer-stop"));
        server.run();
    }
}
