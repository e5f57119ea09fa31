/*
 * Registers WS-Security as a web service plugin. It supplies the properties editor, the
 * WSSecurityExtension that processes messages, the plugin's id and display name, the service
 * styles it applies to, and a factory for its preferences editor.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity;

import com.talnoro.a3.a3utils.wsplugins.WSEditorProperties;
import com.talnoro.a3.a3utils.wsplugins.WSExtension;
import com.talnoro.a3.a3utils.wsplugins.WSPlugin;
import com.talnoro.a3.a3utils.wsplugins.WSPropertiesEditor;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.IPreferencesEditorFactory;

import java.util.ArrayList;
import java.util.List;

public class WSSecurityPlugin implements WSPlugin {

	public static final String WS_SECURITY_ID = "ws.security";
	
	@Override
	public WSPropertiesEditor createEditorInstance(
			WSEditorProperties editorProperties) {
		return new WSSecurityEditor(editorProperties);
	}

	@Override
	public WSExtension createPropertiesInstance() {
		return new WSSecurityExtension();
	}

	@Override
	public String getWSExtensionID() {
		return WS_SECURITY_ID;
	}

	@Override
	public String getWSExtensionName() {
		return GHMessages.WSSecurityPlugin_wsSecurity;
	}

	@Override
	public List<String> getWSTypes() {
		// A new list is built on each call, so callers may change it without affecting later
		// calls.
		List<String> types = new ArrayList<>();
		types.add("doc_lit"); //$NON-NLS-1$
		types.add("rpc"); //$NON-NLS-1$
		types.add("rpc_lit"); //$NON-NLS-1$
		return types;
	}

	@Override
	public IPreferencesEditorFactory createEditorFactory() {
		// The factory has a fixed id, and it creates a new preferences editor every time one is
		// requested.
		return new IPreferencesEditorFactory(){

			public String getID() {
				return "ws.security.pref.editor";
			}

			@Override
			public IPreferencesEditor createNewEditorInstance() {
				return new WSSecurityPreferencesEditor();
			}};
	}
}
