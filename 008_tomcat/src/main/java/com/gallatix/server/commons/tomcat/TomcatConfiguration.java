/*
 * Reads the embedded server's settings from a Properties set, checks them and publishes them
 * through JMX. The constructor gives one shared error set to a properties parser and a password
 * checker. checkProperties then fills every field and builds the SSL settings from the same
 * parser. It registers this object and the SSL settings as MBeans only while that set is still
 * empty. Any recorded error makes the constructor throw with the whole set, so every built
 * instance has passed its checks and the getters just return the stored values.
 */
package com.gallatix.server.commons.tomcat;

import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.ssl.configuration.SSLConfig;
import com.gallatix.server.commons.configuration.ServerConfigConstants;

import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.StandardMBean;

/**
 * Configuration for the embedded Tomcat, read from properties and exposed as an MBean.
 *
 */
public class TomcatConfiguration
        extends StandardMBean
        implements IMbTomcatConfiguration
{
	/**
	 * Default source for the no-argument constructor. ServerPropertySource loads the same location
	 * by default, so Tomcat's variable substitution sees the same file.
	 */
	private static final String PROPS_FILE_NAME = "classpath:tomcat.properties";
    /**
     * Kept as given, not copied; getProperties returns this same instance.
     */
    private final Properties properties;

    private final PropertiesParser parser;
    /**
     * Protected so subclasses can run further password checks that report into the same error set.
     */
    protected final PasswordChecker passwordChecker;
    /**
     * Shared with the parser, the password checker and the SSL settings, so the constructor can
     * report every problem in one ConfigurationException instead of stopping at the first.
     */
    private final Set<String> configurationErrors;

    private int port;
    private String address;
    private String scheme;
    private boolean secure;
    private SSLConfig sslConfig;
    private String serviceName;
    private int maxHeaderSize;
    private int acceptCount;
    private long connectionTimeout;
    private int maxThreads;
    private boolean disableUploadTimeout;
    private String warFileName;
    private String accessLogPattern;
    private boolean accessLogEnabled;
    private String accessLogDir;
    private String accessLogPrefix;

    /**
     * Loads tomcat.properties from the classpath. An IOException from loading is passed on before
     * any check runs.
     */
    public TomcatConfiguration() throws IOException, ConfigurationException
    {
        this(PropertiesLoader.getInstance().load(PROPS_FILE_NAME));
    }

    public TomcatConfiguration(Properties properties) throws ConfigurationException
    {
        // false selects a plain standard MBean rather than an MXBean. Only the interface's getters
        // become attributes, and all are read-only because the interface has no setters.
        super(IMbTomcatConfiguration.class, false);
        this.properties = properties;
        configurationErrors = new HashSet<String>();
        parser = new PropertiesParser(properties, configurationErrors);
        passwordChecker = new PasswordChecker(properties, configurationErrors);

        // Must run after the parser and checker exist, since every field is filled through them.
        checkProperties();
        if ( !configurationErrors.isEmpty() )
        {
            throw new ConfigurationException(configurationErrors);
        }        
    }


    /**
     * Fills every field in the order shown. serviceName is read first because it forms part of
     * both MBean names at the end. For a service named billing the names are
     * addc:Type=Server,Id=billing,SubType=TomcatConfig and
     * addc:Type=Server,Id=billing,SubType=TomcatSSLConfig.
     */
    private void checkProperties()
    {
        this.serviceName = parser.parseString("service.name");
        this.warFileName = parser.parseString("war.file.name");
        this.address = parser.parseAddress("http.bind.address");
        
        this.maxHeaderSize = parser.parseInteger("max.header.size", ServerConfigConstants.DEF_CONN_MAX_HEADER_SIZE);
        this.acceptCount = parser.parseInteger("accept.count", ServerConfigConstants.DEF_CONN_ACCPT_CNT);
        this.connectionTimeout = parser.parseLong("conn.timeout", ServerConfigConstants.DEF_CONN_TIMEOUT);
        this.maxThreads = parser.parseInteger("max.threads", ServerConfigConstants.DEF_CONN_MAX_THREADS);
        // Boolean reads here and below pass true as their default.
        this.disableUploadTimeout = parser.parseBoolean("disable.upload.timeout", true);

        this.accessLogEnabled = parser.parseBoolean("access.log.enabled", true);
        // In AccessLogValve syntax the default pattern logs a timestamp with milliseconds and
        // zone, the remote host, the user, the quoted request line, the status code and the bytes
        // sent.
        this.accessLogPattern =  parser.parseString("access.log.pattern", "%{yyyy-MM-dd HH:mm:ss.SSS z}t %h %u \"%r\" %s %b");
        this.accessLogDir = parser.parseString("access.log.dir", "logs");
        this.accessLogPrefix = parser.parseString("access.log.prefix", "http_access");

        this.port = parser.parsePort("http.port");
        this.scheme = parser.parseString("connector.scheme");

        this.secure = parser.parseBoolean("connector.secure", true);

        // Built from the same parser and checker, so it reports into the same error set that
        // decides registration and construction.
        this.sslConfig = new SSLConfig(parser, passwordChecker, true);
        // Registration is skipped on any error, so no MBean is left behind for an instance whose
        // constructor is about to throw.
        if ( configurationErrors.isEmpty() )
        {
            MBeanServerHelper.getInstance().registerStandardMBean(this, "addc:Type=Server,Id=" + serviceName + ",SubType=TomcatConfig");
            MBeanServerHelper.getInstance().registerStandardMBean(sslConfig, "addc:Type=Server,Id=" + serviceName + ",SubType=TomcatSSLConfig");            
        }
    }
    
    public Properties getProperties()
    {
        return properties;
    }

    @Override
    public String getAccessLogPrefix()
    {
        return accessLogPrefix;
    }

    @Override
    public String getAccessLogDir() {
        return accessLogDir;
    }

    @Override
    public boolean isLogHttpAccess()
    {
        return accessLogEnabled;
    }

    @Override
    public String getAccessLogPattern()
    {
        return accessLogPattern;
    }

    @Override
    public int getPort()
    {
        return port;
    }

    @Override
    public String getScheme()
    {
        return scheme;
    }

    @Override
    public boolean isSecure()
    {
        return secure;
    }

    public SSLConfig getSslConfig()
    {
        return sslConfig;
    }

    @Override
    public int getMaxHeaderSize()
    {
        return maxHeaderSize;
    }

    @Override
    public int getAcceptCount()
    {
        return acceptCount;
    }

    @Override
    public long getConnectionTimeout()
    {
        return connectionTimeout;
    }

    @Override
    public int getMaxThreads()
    {
        return maxThreads;
    }

    @Override
    public boolean isDisableUploadTimeout()
    {
        return disableUploadTimeout;
    }

    @Override
    public String getServiceName()
    {
        return serviceName;
    }

    @Override
    public String getWarFileName()
    {
        return warFileName;
    }

    @Override
    public String getBindAddress()
    {
        return address;
    }

    /**
     * Description that JMX clients show for the MBean as a whole.
     */
    @Override
    protected String getDescription(MBeanInfo info)
    {
        return "Configuration for embedded Tomcat";
    }

    /**
     * Attribute names come from the interface getters with get or is dropped; for example,
     * isLogHttpAccess becomes LogHttpAccess. A name not listed falls back to the StandardMBean
     * default description.
     */
    @Override
    protected String getDescription(MBeanAttributeInfo info)
    {
        if ("LogHttpAccess".equals(info.getName()))
        {
            return "Is an access log for http requests created";
        }
        else if ("AccessLogDir".equals(info.getName()))
        {
            return  "Directory where the access logs will be written";
        }
        else if ("AccessLogPrefix".equals(info.getName()))
        {
            return "The access log prefix";
        }
        else if ("AccessLogPattern".equals(info.getName()))
        {
            return "The access log pattern";
        }
        else if ("Port".equals(info.getName()))
        {
            return "The port for HTTP/HTTPS requests";
        }
        else if ("Scheme".equals(info.getName()))
        {
            return "The schema (http/https)";
        }
        else if ("Secure".equals(info.getName()))
        {
            return "Is the service secure (https)";
        }
        else if ("MaxHeaderSize".equals(info.getName()))
        {
            return "Maximum header size";
        }
        else if ("AcceptCount".equals(info.getName()))
        {
            return "The number of acceptors";
        }
        else if ("ConnectionTimeout".equals(info.getName()))
        {
            return "The connection timeout";
        }
        else if ("MaxThreads".equals(info.getName()))
        {
            return "The maximum number of connection threads";
        }
        else if ("DisableUploadTimeout".equals(info.getName()))
        {
            return "Is the upload timeout disabled";
        }
        else if ("ServiceName".equals(info.getName()))
        {
            return "The name of the service";
        }
        else if ("WarFileName".equals(info.getName()))
        {
            return "The name of the war file for the service";
        }
        else if ("BindAddress".equals(info.getName()))
        {
            return "The bind address";
        }

        return super.getDescription(info);
    }
}
