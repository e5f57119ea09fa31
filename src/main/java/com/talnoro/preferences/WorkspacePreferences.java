package com.talnoro.preferences;

import com.talnoro.utils.systemproperties.InstallLocation;

import java.io.File;

/**
 * Settings that the screens remember between runs, such as divider positions and filters, kept in
 * {@value #FILE_NAME} under the configuration folder of {@link InstallLocation}. Each getter takes
 * the value to use when none is stored, or when the stored one does not parse as the asked type.
 */
public class WorkspacePreferences {

    /** The name of the file, in the configuration folder, that keeps the settings. */
    public static final String FILE_NAME = "workspace.properties"; //$NON-NLS-1$

    private static WorkspacePreferences s_instance;

    private final PreferenceFile m_values;

    /**
     * @return the shared settings, reading their file on first use
     */
    public static synchronized WorkspacePreferences getInstance() {
        if (s_instance == null) {
            s_instance = new WorkspacePreferences(new File(InstallLocation.getConfigDirectory(), FILE_NAME));
        }
        return s_instance;
    }

    WorkspacePreferences(File file) {
        m_values = new PreferenceFile(file);
    }

    /**
     * @return the stored value, or null
     */
    public String getPreference(String name) {
        return m_values.get(name);
    }

    /**
     * @return the stored value, or defaultValue
     */
    public String getPreference(String name, String defaultValue) {
        String value = m_values.get(name);
        return value == null ? defaultValue : value;
    }

    /**
     * @return the stored value as an int, or defaultValue
     */
    public int getPreference(String name, int defaultValue) {
        String value = m_values.get(name);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // not an int: the default applies
            }
        }
        return defaultValue;
    }

    /**
     * @return true or false when "true" or "false" (any case) is stored, else defaultValue
     */
    public boolean getPreference(String name, boolean defaultValue) {
        String value = m_values.get(name);
        if (value != null) {
            value = value.trim();
            if (value.equalsIgnoreCase(Boolean.TRUE.toString())) {
                return true;
            }
            if (value.equalsIgnoreCase(Boolean.FALSE.toString())) {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * Stores the value and writes the file; null removes it.
     */
    public void setPreference(String name, String value) {
        m_values.set(name, value);
    }

    /**
     * Stores the value and writes the file.
     */
    public void setPreference(String name, int value) {
        m_values.set(name, Integer.toString(value));
    }

    /**
     * Stores the value and writes the file.
     */
    public void setPreference(String name, boolean value) {
        m_values.set(name, Boolean.toString(value));
    }
}
