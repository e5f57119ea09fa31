/*
 * Bundles what a WS properties editor receives on creation: the tag data store and an observable
 * context map. Both references are fixed at construction.
 */
package com.talnoro.a3.a3utils.wsplugins;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

/**
 * Properties passed when an editor is created.
 */
public class WSEditorProperties {

    private final TagDataStore m_tagDataStore;
    private final ObservableMap m_contextInfo;

    public WSEditorProperties(final TagDataStore tagDataStore, final ObservableMap contextInfo) {
        m_tagDataStore = tagDataStore;
        m_contextInfo = contextInfo;
    }

    /**
     * @return the tag data store.
     */
    public TagDataStore getTagDataStore() {
        return m_tagDataStore;
    }

    /**
     * @return <code>true</code> if the plugin will be enabled by default in the message editor.
     */
    public boolean isPluginEnabledByDefault() {
        // Hard-coded: always returns true, whatever the held store or context contain.
        return true;
    }

    /**
     * @return the context info object.
     */
    public ObservableMap getContextInfo() {
        return m_contextInfo;
    }
}
