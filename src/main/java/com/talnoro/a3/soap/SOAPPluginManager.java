/*
 * Process-wide registry of SOAP header plugins, held by a single enum constant. A static block
 * registers one SOAPHeaderPlugin when the enum is initialized. Each lookup walks the list in
 * registration order, returns the first plugin whose extension ID equals the argument, and returns
 * null when none does. getDefaultState reads one global preference, not a per-extension setting.
 */
package com.talnoro.a3.soap;

import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.QuickTagAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.soap.soapheader.SOAPHeader;
import com.talnoro.a3.soap.soapheader.SOAPHeaderEditor;
import com.talnoro.a3.soap.soapheader.SOAPHeaderPlugin;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.preferences.api.IPreferencesEditorFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;

import java.util.ArrayList;
import java.util.List;

public enum SOAPPluginManager {

    INSTANCE;

    public static SOAPPluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Created by the enum constructor, so it already exists when the static block below runs.
     */
    private final List<SOAPHeaderPlugin> m_plugins = new ArrayList<SOAPHeaderPlugin>();

    static {
        // Runs after INSTANCE is constructed, so registerPlugin sees an initialized list.
        INSTANCE.registerPlugin(new SOAPHeaderPlugin());
    }

    /**
     * No duplicate check is made. With two plugins sharing an ID, the one registered first wins
     * every lookup.
     */
    public void registerPlugin(final SOAPHeaderPlugin plugin) {
        m_plugins.add(plugin);
    }

    /**
     * IDs come back in registration order. SOAPPreferencesEditor uses only the first.
     */
    public List<String> getRegisteredIDs() {
        final List<String> list = new ArrayList<String>();
        for (final SOAPHeaderPlugin plugin : m_plugins) {
            list.add(plugin.getExtensionID());
        }

        return list;
    }

    String getName(final String ID) {
        for (final SOAPHeaderPlugin plugin : m_plugins) {
            if (plugin.getExtensionID().equals(ID)) {
                return plugin.getExtensionName();
            }
        }

        return null;
    }

    public SOAPHeaderEditor createEditorInstance(final String ID, final TagDataStore tds, final MessageFieldNode node,
            final PostEditProcessor postEditProcessor, final SchemaPopupMenuProvider schemaPopupMenuProvider,
            final FieldEditorProvider fieldEditorProvider, final QuickTagAction quickTagAction, final MessageExpansionLevel messageExpansionLevel,
            final MessageFieldNodeSettings messageFieldNodeSettings) {
        for (final SOAPHeaderPlugin plugin : m_plugins) {
            if (plugin.getExtensionID().equals(ID)) {
                return plugin.createEditorInstance(tds, node, postEditProcessor, schemaPopupMenuProvider,
                        fieldEditorProvider, quickTagAction, messageExpansionLevel, messageFieldNodeSettings);
            }
        }

        return null;
    }

    IPreferencesEditorFactory getPreferenceEditorFactory(final String ID) {
        for (final SOAPHeaderPlugin plugin : m_plugins) {
            if (plugin.getExtensionID().equals(ID)) {
                return plugin.createEditorFactory();
            }
        }

        return null;
    }

    public SOAPHeader createInstance(final String ID) {
        for (final SOAPHeaderPlugin plugin : m_plugins) {
            if (plugin.getExtensionID().equals(ID)) {
                return plugin.createInstance();
            }
        }

        return null;
    }

    public NodeProcessorExtension createNodeFormatterExtensionInstance( final String extensionID ) {
        final NodeProcessorExtension nodeFormatterExtension = new NodeProcessorExtension(extensionID);
        Boolean enabled = Boolean.FALSE;
        enabled = getDefaultState(extensionID);
        nodeFormatterExtension.setEnabled(enabled);
        return nodeFormatterExtension;
    }

    /**
     * extensionID is not consulted. A missing value gives false. Otherwise Boolean.valueOf is true
     * only for "true" in any case, so "TRUE" gives true and "yes" gives false.
     */
    public Boolean getDefaultState(final String extensionID) {
        PreferenceManager instance = PreferenceManager.getInstance();
        String state = instance.getValue("soap.header.enabled");

        if (state == null){
        	return false;
        } else {
        	return Boolean.valueOf(state);
        }
    }


}
