/*
 * Checks AuthenticationProviderFactory against a real Spring context. Each test loads
 * applicationContext.xml from the classpath, hands it to AppContextHelper, and closes it
 * afterwards. One test resolves a known bean name to a provider; the other shows that an unknown
 * name yields null rather than an exception.
 */
package com.gallatix.server.commons.security.web;

import com.gallatix.server.AppContextHelper;
import com.gallatix.server.commons.security.ServerAuthenticationProvider;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class AuthenticationProviderFactoryTest
{
    private AbstractApplicationContext context;
    
    @Before
    public void before() throws Exception
    {
        context = new ClassPathXmlApplicationContext("classpath:applicationContext.xml");
        // The factory is never given the context, so the context must be registered here before
        // any factory is created or asked for its object.
        AppContextHelper.getInstance().setAppContext(context);
    }
    
    @After
    public void after() throws Exception
    {
        // Closing releases the beans each test created, since before() builds a new context every
        // time.
        context.close();
    }

    @Test
    public void checkCtor() throws Exception
    {
        AuthenticationProviderFactory factory = new AuthenticationProviderFactory("serverAuthentication");
        Assert.assertNotNull(factory);
        Assert.assertTrue(factory.isSingleton());
        Assert.assertEquals(ServerAuthenticationProvider.class, factory.getObjectType());
        ServerAuthenticationProvider auth = factory.getObject();
        Assert.assertNotNull(auth);
    }

    @Test
    public void checkCtorBadName() throws Exception
    {
        // Type and singleton flag do not depend on the name. Only getObject reflects whether the
        // bean exists.
        AuthenticationProviderFactory factory = new AuthenticationProviderFactory("gobbledegook");
        Assert.assertNotNull(factory);
        Assert.assertTrue(factory.isSingleton());
        Assert.assertEquals(ServerAuthenticationProvider.class, factory.getObjectType());
        ServerAuthenticationProvider auth = factory.getObject();
        Assert.assertNull(auth);
    }


    
    
}
