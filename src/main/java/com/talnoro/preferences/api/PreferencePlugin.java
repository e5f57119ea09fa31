package com.talnoro.preferences.api;

/**
 * A named preference with its default value, contributed by a plug-in under
 * {@link #EXTENSION_POINT_ID}. The default is what the preference reads as until a value is stored.
 */
public class PreferencePlugin {

    /**
     * The service under which plug-ins contribute their preferences.
     */
    public static final Class<PreferencePlugin> EXTENSION_POINT_ID = PreferencePlugin.class;

    private final String m_name;
    private final String m_defaultValue;

    /**
     * @param name the name of the preference
     * @param defaultValue its value until another is stored
     */
    public PreferencePlugin(String name, String defaultValue) {
        m_name = name;
        m_defaultValue = defaultValue;
    }

    /**
     * @return the name of the preference
     */
    public String getName() {
        return m_name;
    }

    /**
     * @return the value of the preference until another is stored
     */
    public String getDefaultValue() {
        return m_defaultValue;
    }
}
