package com.talnoro.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The properties of the build, e.g. "buildID", read once from the resource
 * {@value #RESOURCE} on the class path. Without the resource every property is null.
 */
public final class BuildProperties {

    /** The resource holding the properties. */
    public static final String RESOURCE = "/com/talnoro/common/build.properties"; //$NON-NLS-1$

    private static final Properties PROPERTIES = load();

    private BuildProperties() {
    }

    /**
     * @param key the property's name
     * @return its value, or null if the build did not set it
     */
    public static String getProperty(String key) {
        return PROPERTIES.getProperty(key);
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = BuildProperties.class.getResourceAsStream(RESOURCE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            // unreadable: no properties
        }
        return properties;
    }
}
