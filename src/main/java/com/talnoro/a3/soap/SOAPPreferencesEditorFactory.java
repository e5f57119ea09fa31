/*
 * Factory that hands out a new SOAPPreferencesEditor on every call, under a fixed factory ID.
 */
package com.talnoro.a3.soap;

import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.IPreferencesEditorFactory;

public class SOAPPreferencesEditorFactory implements IPreferencesEditorFactory
{
	
	@Override
    public IPreferencesEditor createNewEditorInstance()
	{
		return new SOAPPreferencesEditor();
	}

    public String getID()
	{
		return "soap.preferences.editor.factory";
	}	
}
