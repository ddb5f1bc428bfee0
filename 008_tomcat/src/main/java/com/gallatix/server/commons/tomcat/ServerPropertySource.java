package com.gallatix.server.commons.tomcat;

import com.gallatix.commons.properties.PropertiesLoader;

import java.io.IOException;
import java.util.Properties;

import org.apache.tomcat.util.IntrospectionUtils;

/**
 * 
 * This class acts as a PropertySource for org.apache.tomcat.util.IntrospectionUtils.
 * When an instance of this class is registered with IntrospectionUtils (by setting
 * the System property, 'org.apache.tomcat.util.digester.PROPERTY_SOURCE') to be
 * equal to the name of this class, properties from the loaded properties file
 * will be substituted into variable references.
 * 
 */
public class ServerPropertySource
    implements IntrospectionUtils.PropertySource
{
    /**
     * Loaded once at construction; lookups never reload the file.
     */
    private Properties props;

    /**
     * Tomcat instantiates this reflectively by class name, so a public no-argument constructor is
     * required.
     */
    public ServerPropertySource()
        throws IOException
    {
        this("classpath:tomcat.properties");
    }

    public ServerPropertySource(String tomcatpropsFileName)
        throws IOException
    {
        this.props = PropertiesLoader.getInstance().load(tomcatpropsFileName);
    }
    
    /**
     * Returns null for unknown keys, which leaves the variable reference unsubstituted.
     */
    public String getProperty(String key)
    {
        return props.getProperty(key);
    }
}
