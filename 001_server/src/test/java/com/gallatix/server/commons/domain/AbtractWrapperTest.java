/*
 * Exercises the abstract wrapper through MockWrapper built on a MockServerConfig. The constructor
 * must keep the configuration and seed one source id. It must reject a null configuration with a
 * RuntimeException. Alerts passed to notify must reach the configuration's notifier.
 */
package com.gallatix.server.commons.domain;

import com.gallatix.commons.alerts.Alert;
import com.gallatix.commons.alerts.AlertType;
import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.alerts.MockNotifier;
import com.gallatix.server.commons.configuration.MockServerConfig;
import com.gallatix.server.commons.configuration.ServerConfiguration;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AbtractWrapperTest
{

    @Test
    public void checkCtor() throws Exception
    {
        ServerConfiguration serverConfig = new MockServerConfig();
        MockWrapper w = new MockWrapper(serverConfig);
        assertNotNull(w);
        assertNotNull(w.getServerConfig());
        assertNotNull(w.getSourceIds());
        assertFalse(w.getSourceIds().isEmpty());
        assertEquals(1, w.getSourceIds().size());
        assertTrue(w.getSourceIds().contains("MockWrapper"));
    }

    @Test
    public void checkCtorFail() throws Exception
    {
        try
        {
            new MockWrapper(null);
            fail();
        }
        catch(RuntimeException e)
        {
            // Only the message text is compared, so any RuntimeException subclass carrying exactly
            // this text passes.
            assertEquals("ServerConfiguration cannot be null", e.getMessage());
        }
    }

    @Test
    public void checkNotification() throws Exception
    {
        ServerConfiguration serverConfig = new MockServerConfig();
        MockWrapper w = new MockWrapper(serverConfig);
        assertNotNull(w);
        // The cast assumes MockServerConfig hands out a MockNotifier. The count must start at zero
        // so that the later count of one proves this single notify call reached it.
        assertEquals(0, ((MockNotifier)serverConfig.getNotifier()).getAlertCount());

        Set<String> sources = new HashSet<String>();
        sources.add("test");
        Alert alert = new Alert(new AlertType("test message", Level.WARN),sources);
        w.notify(alert);
        assertEquals(1, ((MockNotifier)serverConfig.getNotifier()).getAlertCount());
    }
}
