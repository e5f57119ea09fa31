package com.talnoro.preferences;

import com.talnoro.preferences.api.IPreferencesEditorFactory;
import com.talnoro.preferences.api.PreferencePlugin;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application's named preference values, kept in {@value #FILE_NAME} under the configuration
 * folder of {@link InstallLocation}. A name that has no stored value reads as the default of the
 * {@link PreferencePlugin} registered for it, or null when there is none. The preferences pages
 * that plug-ins contribute are registered here too, through their editor factories.
 */
public class PreferenceManager {

    /** The name of the file, in the configuration folder, that keeps the values. */
    public static final String FILE_NAME = "preferences.properties"; //$NON-NLS-1$

    private static PreferenceManager s_instance;

    private final PreferenceFile m_values;
    private final Map<String, String> m_defaults = new ConcurrentHashMap<String, String>();
    private final List<IPreferencesEditorFactory> m_editorFactories = new CopyOnWriteArrayList<IPreferencesEditorFactory>();

    /**
     * @return the shared manager, reading its file on first use
     */
    public static synchronized PreferenceManager getInstance() {
        if (s_instance == null) {
            s_instance = new PreferenceManager(new File(InstallLocation.getConfigDirectory(), FILE_NAME));
        }
        return s_instance;
    }

    PreferenceManager(File file) {
        m_values = new PreferenceFile(file);
    }

    /**
     * @param name the name of a preference
     * @return its stored value, else its registered default, else null
     */
    public String getValue(String name) {
        String value = m_values.get(name);
        if (value == null) {
            value = m_defaults.get(name);
        }
        return value;
    }

    /**
     * Stores the value and writes the file. A null value removes the stored one, so the name reads
     * as its default again.
     */
    public void setValue(String name, String value) {
        m_values.set(name, value);
    }

    /**
     * Makes the plug-in's default the value of its preference until another is stored.
     */
    public void registerPreferencePlugin(PreferencePlugin plugin) {
        if (plugin.getDefaultValue() == null) {
            m_defaults.remove(plugin.getName());
        } else {
            m_defaults.put(plugin.getName(), plugin.getDefaultValue());
        }
    }

    /**
     * Adds a preferences page.
     */
    public void registerPreferenceEditorFactory(IPreferencesEditorFactory factory) {
        m_editorFactories.add(factory);
    }
}
