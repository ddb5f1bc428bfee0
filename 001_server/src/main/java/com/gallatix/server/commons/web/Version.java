/*
 * Reads the version number once from webver.properties on the classpath, while the class
 * initialises its eager singleton, and returns it from a static getter.
 */
package com.gallatix.server.commons.web;

import com.gallatix.commons.properties.PropertiesLoader;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets the version specific to this sub-project
 */
public final class Version {

    private static final Logger LOGGER = LoggerFactory.getLogger(Version.class);
    /**
     * Created during class initialisation after LOGGER, which init needs on failure. The string
     * constants below are compile-time constants, so they are already usable here.
     */
    private static final Version INSTANCE = new Version();
    private static final String APP_VER_FN = "classpath:webver.properties";
    private static final String VERSION_KEY = "version.number";

    /**
     * The placeholder remains only when loading throws IOException. If the file loads but lacks
     * version.number, getProperty returns null and that null replaces it.
     */
    private String ver = "?.?.?";

    /**
     * Gets the sub-project version number
     *
     * @return The version number
     */
    public static String getVersion() {
        return INSTANCE.getVersionNum();
    }

    private Version() {
        this.init();
    }

    private String getVersionNum() {
        return this.ver;
    }

    private void init() {
        try {
            Properties props = PropertiesLoader.getInstance().load(APP_VER_FN);
            this.ver = props.getProperty(VERSION_KEY);
        } catch (IOException e) {
            LOGGER.warn("Failed to get version", e);
        }
    }
}
