package com.gallatix.server.commons.domain;

import com.gallatix.commons.iiop.OrbHolder;
import com.gallatix.server.commons.configuration.IiopServerConfiguration;
import com.gallatix.test.AssertWaiter;

import java.nio.file.Files;
import java.util.Properties;

import javax.naming.InitialContext;

import org.jacorb.naming.NameServer;
import org.junit.Assert;
import org.junit.Test;

/**
 * Publishes a servant while the naming service is down, then starts the naming service.
 */
public class BindingAppLifecycleBeanTest {

    @Test
    public void checkPublishRetriesUntilNamingAnswers() throws Exception {
        Properties props = new Properties();
        props.setProperty("use.naming", "true");
        props.setProperty("naming.provider.url", "corbaloc:iiop:1.2@127.0.0.1:13802/NameService");
        IiopServerConfiguration config = MonitoredServant.configuration("Binding", "13803", props);
        // the process holds one ORB: forget that of another test of this JVM
        OrbHolder.getInstance().reset();
        OrbWrapper orbWrapper = new OrbWrapper(config);
        ServantWrapper servant = MonitoredServant.activate(config, orbWrapper);
        BindingAppLifecycleBean bean = new BindingAppLifecycleBean(config, servant);
        bean.setDaemon(true);
        bean.contextReady();
        try {
            // the ORB gives up on the closed port after its retries (about 2.5 s)
            Thread.sleep(4000);
            Assert.assertTrue("the publishing thread ended", bean.isAlive());
            String dbDir = Files.createTempDirectory("naming").toString();
            Thread naming = new Thread(() -> NameServer.main(new String[] { "-DOAIAddr=127.0.0.1", "-DOAPort=13802",
                    "-Djacorb.naming.db_dir=" + dbDir }), "NameServer");
            naming.setDaemon(true);
            naming.start();
            AssertWaiter.retryAssert(50, 200, () -> Assert.assertNotNull(
                    new InitialContext(config.getNamingEnvironment(servant.getOrb())).lookup("Binding/Monitored")));
        } finally {
            orbWrapper.destroy();
            OrbHolder.getInstance().reset();
        }
    }
}
