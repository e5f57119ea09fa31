package com.talnoro.user;

/**
 * Named settings of the current user, such as the filters a panel last showed.
 */
public interface ConfigurationStore {

    /**
     * @param key the name of the setting
     * @param defaultValue the value to give when none is stored
     * @return the stored value, or defaultValue
     */
    String getConfigurationValue(String key, String defaultValue);

    /**
     * @param key the name of the setting
     * @param value the value to store
     */
    void setConfigurationValue(String key, String value);
}
