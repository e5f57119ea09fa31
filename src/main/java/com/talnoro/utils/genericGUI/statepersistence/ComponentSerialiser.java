/*
 * Shared store of named component states, for components that keep one state for all their
 * instances (for example every message editor toolbar) rather than one each. Held for the life of
 * the application.
 */
package com.talnoro.utils.genericGUI.statepersistence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ComponentSerialiser {

    private static final ComponentSerialiser INSTANCE = new ComponentSerialiser();

    private final Map<String, String> m_properties = new ConcurrentHashMap<String, String>();

    private ComponentSerialiser() {
    }

    public static ComponentSerialiser getInstance() {
        return INSTANCE;
    }

    /** The state stored under the key, or null. */
    public String getProperty(String key) {
        return m_properties.get(key);
    }

    /** Stores the state under the key; null removes it. */
    public void setProperty(String key, String value) {
        if (value == null) {
            m_properties.remove(key);
        } else {
            m_properties.put(key, value);
        }
    }
}
