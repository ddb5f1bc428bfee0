/*
 * Checks that the lifecycle bean publishes a servant in CORBA naming even when naming starts late,
 * and that for a balanced service closing the context withdraws the binding. Each test builds its
 * own configuration, ORB and servant through MonitoredServant, starts a JacORB naming server on
 * its own port, and resets the process-wide ORB holder before and after, so the two tests' ORBs
 * never meet.
 */
package com.gallatix.server.commons.domain;

import com.gallatix.commons.iiop.OrbHolder;
import com.gallatix.server.commons.configuration.IiopServerConfiguration;
import com.gallatix.server.commons.naming.NamingServiceHelper;
import com.gallatix.test.AssertWaiter;

import java.nio.file.Files;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.jacorb.naming.NameServer;
import org.junit.Assert;
import org.junit.Test;

/**
 * Publishes a servant while the naming service is down, then starts the naming service; and
 * publishes and withdraws a servant of a balanced group in the naming service.
 */
public class BindingAppLifecycleBeanTest {

    @Test
    public void checkPublishRetriesUntilNamingAnswers() throws Exception {
        Properties props = new Properties();
        props.setProperty("use.naming", "true");
        props.setProperty("naming.provider.url", "corbaloc:iiop:1.2@127.0.0.1:13802/NameService");
        // Naming is expected on 13802, where nothing listens yet; the servant itself listens on
        // 13803.
        IiopServerConfiguration config = MonitoredServant.configuration("Binding", "13803", props);
        // the process holds one ORB: forget that of another test of this JVM
        OrbHolder.getInstance().reset();
        OrbWrapper orbWrapper = new OrbWrapper(config);
        ServantWrapper servant = MonitoredServant.activate(config, orbWrapper);
        BindingAppLifecycleBean bean = new BindingAppLifecycleBean(config, servant);
        bean.setDaemon(true);
        // Publishing runs on the bean's own thread, which isAlive checks below; as a daemon it
        // cannot hold the JVM open if publishing never succeeds.
        bean.contextReady();
        try {
            // the ORB gives up on the closed port after its retries (about 2.5 s)
            Thread.sleep(4000);
            // Still alive after the ORB has given up once, so the bean keeps retrying instead of
            // ending on the first failure.
            Assert.assertTrue("the publishing thread ended", bean.isAlive());
            startNaming(13802);
            // Once naming is up, a later attempt must bind Binding/Monitored; the lookup is
            // repeated until it appears.
            AssertWaiter.retryAssert(50, 200, () -> Assert.assertNotNull(
                    new InitialContext(config.getNamingEnvironment(servant.getOrb())).lookup("Binding/Monitored")));
        } finally {
            // Runs whether or not the assertions pass, so the next test starts with a fresh ORB
            // holder.
            orbWrapper.destroy();
            OrbHolder.getInstance().reset();
        }
    }

    /**
     * The timeout ends the test if run on the test thread never returns.
     */
    @Test(timeout = 60000)
    public void checkBalancedBindingRemovedAtClosing() throws Exception {
        // Naming comes up first here, since run is called on the test thread rather than started
        // as a thread.
        startNaming(13804);
        Properties props = new Properties();
        props.setProperty("use.naming", "true");
        props.setProperty("naming.provider.url", "corbaloc:iiop:1.2@127.0.0.1:13804/NameService");
        props.setProperty("naming.context.factory", "com.gallatix.jndi.ecn.ECNContextFactory");
        props.setProperty("balancing.enabled", "true");
        props.setProperty("balancing.url", "nefer://localhost:13806/Group");
        props.setProperty("balancing.lease.time.seconds", "30");
        IiopServerConfiguration config = MonitoredServant.configuration("Balanced", "13805", props);
        OrbHolder.getInstance().reset();
        OrbWrapper orbWrapper = new OrbWrapper(config);
        ServantWrapper servant = MonitoredServant.activate(config, orbWrapper);
        BindingAppLifecycleBean bean = new BindingAppLifecycleBean(config, servant);
        try {
            // publishes on this thread, once the naming server answers
            bean.run();
            Context naming = new InitialContext(config.getNamingEnvironment(servant.getOrb()));
            Assert.assertNotNull(naming.lookup("Balanced/Monitored"));
            // Binds a reference to port 13807, where no server listens, so isObjectActive must
            // report it as inactive.
            naming.bind("Balanced/Gone", servant.getOrb().string_to_object("corbaloc:iiop:1.2@127.0.0.1:13807/Gone"));
            Assert.assertFalse(new NamingServiceHelper(config, servant.getOrb()).isObjectActive("Balanced/Gone"));
            // Closing must remove the service's own binding, so the lookup after it must throw
            // NameNotFoundException.
            bean.contextClosing();
            try {
                naming.lookup("Balanced/Monitored");
                Assert.fail();
            } catch (NameNotFoundException e) {
                // removed from the balanced group
            }
        } finally {
            // Called after contextClosing on the normal path, and also when an earlier assertion
            // fails.
            bean.contextShutdown();
            orbWrapper.destroy();
            OrbHolder.getInstance().reset();
        }
    }

    /**
     * Each call takes a fresh temporary directory for the naming database, so no bindings from an
     * earlier run or from the other test are read back.
     */
    private static void startNaming(int port) throws Exception {
        String dbDir = Files.createTempDirectory("naming").toString();
        Thread naming = new Thread(() -> NameServer.main(new String[] { "-DOAIAddr=127.0.0.1", "-DOAPort=" + port,
                "-Djacorb.naming.db_dir=" + dbDir }), "NameServer");
        naming.setDaemon(true);
        naming.start();
    }
}
