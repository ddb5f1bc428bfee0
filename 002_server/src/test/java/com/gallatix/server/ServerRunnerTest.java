/*
 * Starts a CORBA naming server, a monitoring server and the Example service once for the whole
 * class, then drives the service from outside: its web console through a cookie-keeping HTTP
 * client, its servant over IIOP, its naming binding through JNDI, and its MBeans through a
 * password-checked JMX connector. Tests run in name order, so both console tests finish before
 * checkServiceRunsAndStops invokes the shutdown operation; a test sorting after it would find the
 * service gone. The ports 12809 to 12812 and 12880 are fixed, so two runs of this class cannot
 * share a host.
 */
package com.gallatix.server;

import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.server.monitoring.Monitored;
import com.gallatix.server.monitoring.MonitoredHelper;
import com.gallatix.server.monitoring.stub.MonitoringServer;
import com.gallatix.test.AssertWaiter;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.jacorb.naming.NameServer;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.omg.CORBA.ORB;

/**
 * Runs the Example service of the service home with the naming server and the monitoring stand-in,
 * uses its JMX console, and stops it through JMX as the stop command does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerRunnerTest {
    /**
     * The servant the service exports on 12811 under Example/ExamplePOA/Monitored; the servant
     * must also report this exact string as its only monitored component.
     */
    private static final String MONITORED = "corbaloc:iiop:1.2@localhost:12811/Example/ExamplePOA/Monitored";
    /**
     * Base of every console URL; login and get append a path to it.
     */
    private static final String CONSOLE = "http://localhost:12880/Example";

    @BeforeClass
    public static void beforeClass() throws Exception {
        // NameServer.main blocks while it serves, so it gets its own thread; its database lives
        // under ../target/naming.
        Thread naming = new Thread(() -> NameServer.main(new String[] { "-DOAIAddr=localhost", "-DOAPort=12809",
                "-Djacorb.naming.db_dir=../target/naming" }), "NameServer");
        // A daemon thread does not keep the JVM alive once the tests end.
        naming.setDaemon(true);
        naming.start();
        new MonitoringServer("localhost", 12810, 10).start();
        // Started once for all tests; only checkServiceRunsAndStops stops it.
        ServerRunner.startService("Example");
    }

    /**
     * Connects over RMI on 12812, passing user and password as the credentials array; a refused
     * login surfaces as SecurityException, which checkServiceRunsAndStops relies on.
     */
    private static JMXConnector connect(String user, String passwd) throws Exception {
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://localhost:12812/jndi/rmi://localhost:12812/jmxrmi");
        return JMXConnectorFactory.connect(url, Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { user, passwd }));
    }

    /** Logs in to the console and returns the page the login leads to. */
    private static HttpResponse<String> login(HttpClient http, String user, String passwd) throws Exception {
        // The login form holds a CSRF token in a hidden field; it is read from a fresh GET of
        // /login and posted back, and a page without one fails the assertion.
        Matcher csrf = Pattern.compile("name=\"_csrf\" value=\"([^\"]+)\"").matcher(get(http, "/login").body());
        Assert.assertTrue(csrf.find());
        // Only the password is URL-encoded; the user name and token go in as they are.
        String form = "username=" + user + "&password=" + URLEncoder.encode(passwd, StandardCharsets.UTF_8) + "&_csrf=" + csrf.group(1);
        // The client follows redirects, so the result is the page the login ends on: the domain
        // list, the login error, or a 403 page.
        return http.send(HttpRequest.newBuilder(URI.create(CONSOLE + "/login")).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> get(HttpClient http, String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(CONSOLE + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Each call gives a new client with its own cookie store, hence its own session: a login in
     * one client does not log in another.
     */
    private static HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    @Test
    public void checkConsole() throws Exception {
        HttpClient admin = browser();
        // With no session, the JMX page answers with the login form.
        Assert.assertTrue(get(admin, "/jmx").body().contains("name=\"password\""));
        Assert.assertTrue(login(admin, "admin", "wrong").body().contains("Error - Login failed."));
        // A good login lands on the domain list, which must link the addc domain.
        Assert.assertTrue(login(admin, "admin", "admin123").body().contains(">addc</a>"));
        // The session cookie kept in this client now lets these pages through: an index past the
        // last domain names the index in its message, and a non-numeric one gives an error page
        // with a reference.
        Assert.assertTrue(get(admin, "/jmx/99").body().contains("Cannot find a domain at index 99."));
        Assert.assertTrue(get(admin, "/jmx/x").body().contains("Error reference: "));
        // Authentication succeeds but the user lacks the console's permission, so the answer is
        // 403 with a message listing what the user does hold.
        HttpResponse<String> guest = login(browser(), "guest", "guest123");
        Assert.assertEquals(403, guest.statusCode());
        Assert.assertTrue(guest.body().contains("Access is denied to user \"guest\" with permissions [Guest]."));
    }

    /** A bean whose attributes hold nulls, and the name of a bean in a domain the console has not listed. */
    public interface ProbeMBean {
        /**
         * Standard MBean naming: Probe implements an interface named after it plus MBean, so
         * registering it exposes Items, Usage and Other as attributes.
         */
        String[] getItems();

        CompositeData getUsage() throws OpenDataException;

        ObjectName getOther() throws MalformedObjectNameException;
    }

    public static class Probe implements ProbeMBean {
        public String[] getItems() {
            // A null element inside the array; the page must show it as null after a line break.
            return new String[] { "a", null };
        }

        public CompositeData getUsage() throws OpenDataException {
            // The single item is typed LONG but maps to null, and the page must render it as used
            // : null.
            return new CompositeDataSupport(new CompositeType("Usage", "usage", new String[] { "used" }, new String[] { "used" },
                    new OpenType<?>[] { SimpleType.LONG }), Collections.singletonMap("used", null));
        }

        public ObjectName getOther() throws MalformedObjectNameException {
            // A name in a domain with no registered bean; the page must still print it.
            return new ObjectName("later:type=Late");
        }
    }

    @Test
    public void checkConsoleBeanPages() throws Exception {
        // Registered in the MBean server from MBeanServerHelper, the one the console reads, since
        // the service runs in this JVM.
        MBeanServerHelper.getInstance().getMBeanServer().registerMBean(new Probe(), new ObjectName("probe:type=Probe"));
        HttpClient admin = browser();
        String domains = login(admin, "admin", "admin123").body();
        // The console addresses domains and beans by index, not by name: find reads the probe
        // domain's index from its link, and /0 opens the first bean of that domain, which holds
        // only the Probe.
        String page = get(admin, "/jmx/" + find(domains, "jmx/(\\d+)\">probe<") + "/0").body();
        Assert.assertTrue(page, page.contains("a<br>null") && page.contains("used : null") && page.contains(">later:type=Late<"));
        // a Tomcat attribute whose getter fails
        String tomcat = get(admin, "/jmx/" + find(domains, "jmx/(\\d+)\">Tomcat<")).body();
        // Here the captured group holds both indexes, domain and bean, taken from the link to the
        // SocketProperties bean.
        page = get(admin, "/jmx/" + find(tomcat, "jmx/(\\d+/\\d+)\">Tomcat:type=SocketProperties")).body();
        Assert.assertTrue(page, page.contains("<td>rxBufSize</td>"));
    }

    /**
     * Returns the first capture group of the first match; when nothing matches, the test fails
     * with the regex as its message.
     */
    private static String find(String page, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(page);
        Assert.assertTrue(regex, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void checkServiceRunsAndStops() throws Exception {
        // A client ORB with default properties, shared by the IIOP call and the JNDI context
        // below.
        ORB orb = ORB.init(new String[0], new Properties());
        Monitored monitored = MonitoredHelper.narrow(orb.string_to_object(MONITORED));
        // A successful ping shows the servant answers on 12811 before naming and JMX are checked.
        monitored.ping();
        Assert.assertArrayEquals(new String[] { MONITORED }, monitored.monitoredComponents());

        Hashtable<Object, Object> env = new Hashtable<>();
        // JNDI over CosNaming: the context factory reaches the NameService on 12809 through this
        // same ORB.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.glassfish.jndi.cosnaming.CNCtxFactory");
        env.put(Context.PROVIDER_URL, "corbaloc:iiop:1.2@localhost:12809/NameService");
        env.put("java.naming.corba.orb", orb);
        Context naming = new InitialContext(env);
        // The binding may appear after the service starts, so the lookup is retried through
        // AssertWaiter.
        AssertWaiter.retryAssert(50, 100, () -> Assert.assertNotNull(naming.lookup("gallatix/Example/Monitored")));

        ObjectName config = new ObjectName("addc:Type=Server,Id=Example,SubType=ServerConfig");
        ObjectName shutdown = new ObjectName("addc:Type=Server,Id=Example,SubType=Shutdown");
        // The monitor user may read the ServerConfig attribute but not write it; the refusal is a
        // SecurityException starting with Access denied.
        try (JMXConnector monitor = connect("monitor", "monitor123")) {
            MBeanServerConnection mbs = monitor.getMBeanServerConnection();
            Assert.assertEquals("Example", mbs.getAttribute(config, "ServiceName"));
            try {
                mbs.setAttribute(config, new Attribute("ServiceName", "Other"));
                Assert.fail();
            } catch (SecurityException e) {
                Assert.assertTrue(e.getMessage().startsWith("Access denied"));
            }
        }
        try {
            // A wrong password must fail inside connect; close is reached only if connect
            // returned.
            connect("admin", "wrong").close();
            Assert.fail();
        } catch (SecurityException e) {
            Assert.assertNotNull(e.getMessage());
        }
        try (JMXConnector admin = connect("admin", "admin123")) {
            MBeanServerConnection mbs = admin.getMBeanServerConnection();
            // The shutdown operation is taken as the first operation of the bean's info, not by
            // name, and invoked with no arguments.
            mbs.invoke(shutdown, mbs.getMBeanInfo(shutdown).getOperations()[0].getName(), new Object[0], new String[0]);
        }
        // Shutdown completes after invoke returns, so the lookup is retried until
        // NameNotFoundException shows the binding is gone; a lookup that still succeeds fails that
        // attempt.
        AssertWaiter.retryAssert(50, 200, () -> {
            try {
                naming.lookup("gallatix/Example/Monitored");
                Assert.fail("still bound");
            } catch (NameNotFoundException e) {
                Assert.assertNotNull(e);
            }
        });
        // false returns at once, without waiting for requests still in progress.
        orb.shutdown(false);
    }
}
