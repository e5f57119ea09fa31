/*
 * Holds one extension's enabled flag and its Config, which callers read and write directly.
 * saveState returns the held Config object itself, creating an empty SimpleXMLConfig on the first
 * call if none was restored.
 */
package com.talnoro.a3.a3utils.nodeprocessing;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

/**
 * Represents a specific extension. Can be enabled/disabled as well as be saved
 * and restored as expected.
 */
public final class NodeProcessorExtension {

    private boolean m_enabled = false;
    private final String m_extensionID;
    private Config m_config;

    /**
     * @param extensionID
     *            The id of the node processor extension that will be created
     */
    public NodeProcessorExtension(String extensionID) {
        m_extensionID = extensionID;
    }

    public String getID() {
        return m_extensionID;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    /**
     * Keeps the given object as is, including null, in which case the next saveState starts a
     * fresh empty config.
     */
    public void restoreState(Config config) {
        m_config = config;
    }

    public Config saveState() {
        if (m_config == null) {
            m_config = new SimpleXMLConfig();
        }
        return m_config;
    }

}
