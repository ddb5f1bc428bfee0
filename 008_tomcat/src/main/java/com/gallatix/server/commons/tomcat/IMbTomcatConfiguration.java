/*
 * Read-only contract for the embedded server's settings. Registered as a standard MBean, each
 * getter appears as an attribute named after it without its get or is prefix.
 */
package com.gallatix.server.commons.tomcat;

/**
 * Management interface exposing the embedded Tomcat configuration.
 */
public interface IMbTomcatConfiguration
{
    public boolean isLogHttpAccess();
    public String getAccessLogDir();
    public String getAccessLogPrefix();
    public String getAccessLogPattern();
    public int getPort();
    public String getScheme();
    public boolean isSecure();
    public int getMaxHeaderSize();
    public int getAcceptCount();
    public long getConnectionTimeout();
    public int getMaxThreads();
    public boolean isDisableUploadTimeout();
    public String getServiceName();
    public String getWarFileName();
    public String getBindAddress();
}
