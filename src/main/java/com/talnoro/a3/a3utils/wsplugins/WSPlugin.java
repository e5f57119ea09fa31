/*
 * Factory contract for one WS extension type. It supplies the ID, display name and applicable
 * message types. It also creates the runtime extension, the properties editor panel and the
 * preferences editor factory.
 */
package com.talnoro.a3.a3utils.wsplugins;

import com.talnoro.preferences.api.IPreferencesEditorFactory;

import java.util.List;

/**
 * Initialises a WS extension with its required settings.
 */
public interface WSPlugin {

    /**
     * @return the ID that represents this WS Extension.
     */
    String getWSExtensionID();

    String getWSExtensionName();
    
    /**
     * Used for filtering on which messages types this WS Extension is valid for.
     * 
     * @return the list of message formatter message types this extension is valid for.
     */
    List<String> getWSTypes();

    WSExtension createPropertiesInstance();
    
    WSPropertiesEditor createEditorInstance(WSEditorProperties editorProperties);
    
    IPreferencesEditorFactory createEditorFactory();
}
