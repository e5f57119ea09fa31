/*
 * Creates a new SOAP header preferences editor on each request, and each one reads the stored
 * preference as it is built. The factory is identified by a fixed ID string.
 */
package com.talnoro.a3.soap.soapheader.preferences;

import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.IPreferencesEditorFactory;

/**
 * Factory for the SOAP header preferences editor.
 */
public class SOAPHeaderPreferencesEditorFactory implements IPreferencesEditorFactory {

    @Override
    public IPreferencesEditor createNewEditorInstance() {
        return new SOAPHeaderPreferencesEditor();
    }

    public String getID() {
		return "soap.preferences.editor.factory";
	}

}
