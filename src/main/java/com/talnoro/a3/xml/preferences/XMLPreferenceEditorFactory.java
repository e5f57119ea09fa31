/*
 * Supplies the preferences framework with XMLPreferences editors: each createNewEditorInstance
 * call builds a fresh one, and getID returns a fixed identifier string.
 */
package com.talnoro.a3.xml.preferences;

import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.IPreferencesEditorFactory;

/**
 * Factory used to instantiate the XML Preferences.
 *
 *
 */
public class XMLPreferenceEditorFactory implements IPreferencesEditorFactory {

    public IPreferencesEditor createNewEditorInstance() {
        return new XMLPreferences();
    }

    public String getID() {
        return "xml.prefs"; //$NON-NLS-1$
    }
}
