package com.talnoro.utils.systemproperties;

import java.io.File;

/**
 * The folders of the installed product. Each is read from a system property when it is asked for,
 * with the working folder as the default install folder:
 * <ul>
 * <li>{@value #INSTALL_DIR_PROPERTY}: the install folder; default the working folder
 * ({@code user.dir});</li>
 * <li>{@value #CONFIG_DIR_PROPERTY}: the configuration folder; default {@code config} under the
 * install folder;</li>
 * <li>{@value #LIBS_DIR_PROPERTY}: the folder of pre-installed libraries; default {@code libs}
 * under the install folder;</li>
 * <li>{@value #EXTERNAL_SCHEMA_CACHE_PROPERTY}: the cache of external schemas; default
 * {@code externalschemacache} under the install folder.</li>
 * </ul>
 * The integration folder, which holds the native libraries, is {@code integration} under the
 * install folder, and the ini files of the launchers lie in the install folder itself.
 */
public final class InstallLocation {

    /** The system property naming the install folder. */
    public static final String INSTALL_DIR_PROPERTY = "ghc.install.dir"; //$NON-NLS-1$
    /** The system property naming the configuration folder. */
    public static final String CONFIG_DIR_PROPERTY = "ghc.config.dir"; //$NON-NLS-1$
    /** The system property naming the folder of pre-installed libraries. */
    public static final String LIBS_DIR_PROPERTY = "ghc.libs.dir"; //$NON-NLS-1$
    /** The system property naming the external schema cache folder. */
    public static final String EXTERNAL_SCHEMA_CACHE_PROPERTY = "ghc.schemas.externalschemacache.dir"; //$NON-NLS-1$

    private InstallLocation() {
    }

    /**
     * @return the install folder
     */
    public static File getInstallLocationFile() {
        return new File(System.getProperty(INSTALL_DIR_PROPERTY, System.getProperty("user.dir"))); //$NON-NLS-1$
    }

    /**
     * @return the configuration folder
     */
    public static File getConfigDirectory() {
        return fromProperty(CONFIG_DIR_PROPERTY, "config"); //$NON-NLS-1$
    }

    /**
     * @return the folder of pre-installed libraries
     */
    public static File getLibsDirectory() {
        return fromProperty(LIBS_DIR_PROPERTY, "libs"); //$NON-NLS-1$
    }

    /**
     * @return the external schema cache folder
     */
    public static File getExternalSchemaCache() {
        return fromProperty(EXTERNAL_SCHEMA_CACHE_PROPERTY, "externalschemacache"); //$NON-NLS-1$
    }

    /**
     * @return the folder of the native integration libraries
     */
    public static File getIntegrationDirectory() {
        return new File(getInstallLocationFile(), "integration"); //$NON-NLS-1$
    }

    /**
     * @param iniFilename the name of a launcher's ini file, e.g. "Agent.ini"
     * @return that file in the install folder (it may not exist)
     */
    public static File getIniFile(String iniFilename) {
        return new File(getInstallLocationFile(), iniFilename);
    }

    private static File fromProperty(String property, String defaultChild) {
        String value = System.getProperty(property);
        if (value != null) {
            return new File(value);
        }
        return new File(getInstallLocationFile(), defaultChild);
    }
}
