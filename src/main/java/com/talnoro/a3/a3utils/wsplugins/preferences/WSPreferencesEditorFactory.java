/*
 * Gives the preferences framework the web service plugin page under a fixed ID. Each call to
 * createNewEditorInstance builds a new WSPreferencesEditor, which reads the plugins registered at
 * that time.
 */
package com.talnoro.a3.a3utils.wsplugins.preferences;

import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.IPreferencesEditorFactory;

/**
 * This represents the factory to create a JPanel used for the preferences.
 * It will create a WSPreferencesEditor to show the available WS plugins
 */
public class WSPreferencesEditorFactory implements IPreferencesEditorFactory {

    public String getID(){
        return "ws.preferences.editor.factory";
    }

    @Override
    public IPreferencesEditor createNewEditorInstance() {
        return new WSPreferencesEditor();
    }
}
