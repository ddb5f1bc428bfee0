package com.gallatix.server.commons.spring;

import com.gallatix.commons.passwd.PasswordEncryptor;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.server.commons.configuration.ServerConfiguration;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;

/**
 * Factory bean that produces a generic properties object
 *
 */
public class ServerPropertiesFactory implements FactoryBean<Properties> {

    private final static Logger LOGGER = LoggerFactory.getLogger(ServerPropertiesFactory.class);
    
    /**
     * Values starting with this prefix are passed, prefix included, to the PasswordEncryptor for
     * decryption.
     */
    private static final String PREFIX = "enc:";

    private final Properties properties;
    private final PasswordEncryptor pwdEnc;

    /**
     * Default ctr. only uses the the java system properties
     */
    public ServerPropertiesFactory() {
        this.pwdEnc = new PasswordEncryptor();
        this.properties = new Properties();
        // With only system properties loaded, any file added through setExtraProperties can add
        // new keys but cannot override these.
        this.extractProperties(System.getProperties());
    }
    
    /**
     * Ctr which adds the server properties to the system properties
     *  
     * @param config Server configuration which contains addition properties
     */
    public ServerPropertiesFactory(ServerConfiguration config) {
        pwdEnc = new PasswordEncryptor();
        properties = new Properties();
        // Configuration properties go in first, so they take precedence over system properties
        // with the same key.
        this.extractProperties(config.getProperties());
        this.extractProperties(System.getProperties());
    }

    /**
     * Loads additional property files
     *
     * System properties are given a higher precedence so they can override any in the property files
     *
     * @param propsFileNames List of property file names to add to the final properties object
     * @throws IOException If an I/O error occurs
     */
    public void setExtraProperties(List<String> propsFileNames) throws IOException {
        // Files are applied in list order after the constructor sources, so each one only supplies
        // keys not already present, and an earlier file beats a later one.
        for (String fileName : propsFileNames) {
            this.extractProperties(PropertiesLoader.getInstance().load(fileName));
        }
    }
    
    private void extractProperties(Properties source) {

        for (Map.Entry<Object, Object> entry: source.entrySet()) {
            Object val = entry.getValue();

            // Entries whose value is not a String are skipped, and a non-String key with a String
            // value throws a ClassCastException.
            if (val instanceof String) {
                String value = (String) val;
                String key = (String) entry.getKey();
                
                if (value.startsWith(PREFIX)) {
                    try {
                        value = this.pwdEnc.decrypt(value);
                    } catch (GeneralSecurityException e) {
                        // If decryption fails the still encrypted value, prefix included, is
                        // stored instead of failing the load.
                        LOGGER.warn("Problem de-crypting password", e);
                    }
                }

                // first source to define a key wins
                if (!this.properties.containsKey(key)) {
                    this.properties.put(key, value);
                }
                
            }
        }

        
    }

    @Override
    public Properties getObject() throws Exception {
        // Returns the live object, so callers share and can change the same Properties.
        return this.properties;
    }

    @Override
    public Class<?> getObjectType() {
        return Properties.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

}
