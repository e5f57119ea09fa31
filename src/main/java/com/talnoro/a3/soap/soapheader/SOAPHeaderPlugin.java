/*
 * Describes the "soap.headers" node processor extension and creates its parts: ID, name and
 * description texts, a SOAPHeaderEditor, a SOAPHeader run-time object and a preferences editor
 * factory. The editor writes the header node into the extension's Config through
 * MessageFieldNodeConfigSerializer, and SOAPHeader restores it from that same Config when it
 * compiles a message. The two meet only through that saved Config.
 */
package com.talnoro.a3.soap.soapheader;

import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.QuickTagAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.soap.soapheader.preferences.SOAPHeaderPreferencesEditorFactory;
import com.talnoro.preferences.api.IPreferencesEditorFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;

/**
 * The SOAP header plugin: the "soap.headers" node processor extension, its editor, its run-time
 * object and its preferences editor.
 */
public class SOAPHeaderPlugin {

    public static final String SOAP_HEADERS_ID = "soap.headers";

    public String getExtensionID() {
        return SOAP_HEADERS_ID;
    }

    public String getExtensionName() {
        return GHMessages.SOAPHeaderPlugin_soapHeader;
    }

    public String getExtensionDescription() {
        return GHMessages.SOAPHeaderPlugin_configSoapHeader;
    }

    /**
     * A new editor on each call.
     */
    public SOAPHeaderEditor createEditorInstance(TagDataStore tds, MessageFieldNode node, PostEditProcessor postEditProcessor,
            SchemaPopupMenuProvider schemaPopupMenuProvider, FieldEditorProvider fieldEditorProvider, QuickTagAction quickTagAction,
            MessageExpansionLevel messageExpansionLevel, MessageFieldNodeSettings messageFieldNodeSettings) {
        return new SOAPHeaderEditor(tds, node, postEditProcessor, schemaPopupMenuProvider, fieldEditorProvider, quickTagAction,
                messageExpansionLevel, messageFieldNodeSettings);
    }

    /**
     * A new factory on each call.
     */
    public IPreferencesEditorFactory createEditorFactory() {
        return new SOAPHeaderPreferencesEditorFactory();
    }

    /**
     * SOAPHeader holds no fields, and every input reaches it as method arguments, so each new
     * instance behaves the same.
     */
    public SOAPHeader createInstance() {
        return new SOAPHeader();
    }
}
