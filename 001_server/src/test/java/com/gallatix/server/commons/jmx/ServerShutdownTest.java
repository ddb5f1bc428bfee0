/*
 * Starts a Spring context whose applicationLifecycle bean is a MockContextListener and wraps it in
 * a ContextHook. It then stops the context through the ServerShutdown instance and reads the
 * listener's state to confirm each stage. A second getInstance call must return the same object.
 */
package com.gallatix.server.commons.jmx;

import com.gallatix.server.commons.ServiceStatus;
import com.gallatix.server.commons.spring.ContextHook;
import com.gallatix.test.AssertWaiter;
import com.gallatix.test.Asserter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ServerShutdownTest
{
    @Test
    public void checkGetInstance() throws Exception
    {
        final AbstractApplicationContext cont = new ClassPathXmlApplicationContext("classpath:applicationContext.xml");
        final MockContextListener contextListener = cont.getBean("applicationLifecycle", MockContextListener.class);
        // Injection during the context refresh has already happened here, but contextReady is
        // expected only once the ContextHook is built on the next line.
        assertEquals(ServiceStatus.STARTING, contextListener.getState());
        ContextHook hook = new ContextHook(cont);
        assertEquals(ServiceStatus.STARTED, contextListener.getState());

        ServerShutdown shut = ServerShutdown.getInstance(hook, "test");
        assertNotNull(shut);
        shut.stopServer();
        // stopServer is not expected to have finished when it returns, so the STOPPED check is
        // retried through AssertWaiter instead of asserted once.
        AssertWaiter.retryAssert(20, 100, new Asserter()
        {
            @Override
            public void test() throws Exception
            {
                assertEquals(ServiceStatus.STOPPED, contextListener.getState());
            }
        });
        assertSame(shut, ServerShutdown.getInstance(hook, "test"));
    }

}
