/*
 * Runs a Monitored servant on an ORB in SAS server mode, with two in-memory users and an
 * authorization file. It calls the servant from a client ORB whose SAS interceptor sends the GSSUP
 * credentials set for the calling thread. Pings show that only admin with the right password gets
 * through; a last call shows that an operation admin is not granted is refused with NO_PERMISSION
 * naming it.
 */
package com.gallatix.server.commons.domain;

import com.gallatix.commons.security.gssup.GssUpProviderImpl;
import com.gallatix.sas.security.GssUpProviderLocalTie;
import com.gallatix.server.commons.configuration.IiopServerConfiguration;
import com.gallatix.server.commons.security.ServerAuthenticationProvider;
import com.gallatix.server.commons.security.UserPropsAuthenticationProvider;
import com.gallatix.server.monitoring.Monitored;
import com.gallatix.server.monitoring.MonitoredHelper;

import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.GSSUP.InitialContextToken;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

/**
 * Calls a servant of an ORB in sas.mode Server from a SAS client ORB with various credentials.
 */
public class SasTest {

    @Test
    public void checkServerMode() throws Exception {
        Properties props = new Properties();
        props.setProperty("use.naming", "false");
        props.setProperty("sas.mode", "Server");
        IiopServerConfiguration config = MonitoredServant.configuration("Sas", "13801", props);
        OrbWrapper orbWrapper = new OrbWrapper(config);
        MonitoredServant.activate(config, orbWrapper);
        UserPropsAuthenticationProvider users = new UserPropsAuthenticationProvider();
        users.setUserDetailsService(new InMemoryUserDetailsManager(User.withUsername("admin").password("pw").authorities("Admin").build(),
                User.withUsername("guest").password("pw").authorities("Guest").build()));
        // Set up after the servant is activated and before any call; the object itself is not
        // kept.
        new LocalAuthenticator(config, orbWrapper, new ServerAuthenticationProvider(users), "classpath:sas-authorization.xml");

        Properties clientProps = new Properties();
        // A property named ORBInitializerClass followed by a class name, with an empty value, is
        // how a portable interceptor is added to an ORB; the context class supplies the GSSUP
        // token to send.
        clientProps.setProperty("org.omg.PortableInterceptor.ORBInitializerClass.com.addc.commons.iiop.interceptor.SasClientORBInitializer", "");
        clientProps.setProperty("jacorb.security.sas.contextClass", "com.addc.commons.iiop.interceptor.GssUpSasContext");
        ORB client = ORB.init(new String[0], clientProps);
        // The client presents the credentials of the "caller" set on this thread
        client.register_initial_reference("GssUpProviderImpl", new GssUpProviderLocalTie(new GssUpProviderImpl("Test")));
        setCaller("admin", "pw");
        // Port 13801 and the path of service name, POA name and servant id, as set by
        // MonitoredServant.
        Monitored monitored = MonitoredHelper.narrow(client.string_to_object("corbaloc:iiop:1.2@127.0.0.1:13801/Sas/POA/Monitored"));
        try {
            ping(monitored, "admin", "pw", true);
            ping(monitored, "admin", "wrong", false);
            ping(monitored, "guest", "pw", false);
            // With null the thread has no credentials, so the call goes out without a token and
            // must be refused.
            ping(monitored, null, null, false);
            // the operation is not granted
            setCaller("admin", "pw");
            // Reading this attribute is the operation _get_monitoredComponents, which the rules do
            // not grant even to admin; reaching fail means no check refused it.
            monitored.monitoredComponents();
            Assert.fail();
        } catch (NO_PERMISSION e) {
            Assert.assertTrue(e.getMessage().endsWith("Not authorized: _get_monitoredComponents"));
        } finally {
            // true waits for pending requests before the server ORB is destroyed.
            client.shutdown(true);
            orbWrapper.destroy();
        }
    }

    private static void setCaller(String user, String passwd) {
        // User name and password become the token's bytes in the platform's default charset; the
        // target name is left empty.
        GssUpProviderImpl.setCallerCredentials(user == null ? null : new InitialContextToken(user.getBytes(), passwd.getBytes(), new byte[0]));
    }

    private static void ping(Monitored monitored, String user, String passwd, boolean granted) throws Exception {
        setCaller(user, passwd);
        try {
            monitored.ping();
            // Reaching this line means the call passed, which must have been expected; a refusal
            // goes to the catch, where it must not have been.
            Assert.assertTrue(granted);
        } catch (NO_PERMISSION e) {
            Assert.assertFalse(user + " refused", granted);
        }
    }
}
