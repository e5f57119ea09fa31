package com.talnoro.a3.a3utils.wsplugins.wssecurity;

import com.talnoro.config.Config;

/**
 * One security action in the WS-Security editor's list: its name, its type (a key of
 * WSSecurityActionExtensionRegistry) and the config its editor saved.
 */
public class WSSecurityActionObject {
    private String m_name;
    private final String m_type;
    private Config m_config;

    public WSSecurityActionObject(String name, String type, Config config) {
        m_name = name;
        m_type = type;
        m_config = config;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getType() {
        return m_type;
    }

    /**
     * @return the action's config itself, not a copy
     */
    public Config saveState() {
        return m_config;
    }

    /**
     * Replaces the action's config with the given one, which is kept itself.
     */
    public void restoreState(Config config) {
        m_config = config;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
