/*
 * Entry point that presents WS-Addressing to the WS plugin framework. It supplies the node editor
 * (WSAddressingEditor), the extension that writes the SOAP headers (WSAddressingExtension), the ID
 * and display name, the web service styles it applies to, and a factory for the preferences page.
 * Every create method returns a new instance on each call.
 */
package com.talnoro.a3.a3utils.wsplugins.addressing;

import com.talnoro.a3.a3utils.wsplugins.WSEditorProperties;
import com.talnoro.a3.a3utils.wsplugins.WSExtension;
import com.talnoro.a3.a3utils.wsplugins.WSPlugin;
import com.talnoro.a3.a3utils.wsplugins.WSPropertiesEditor;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.IPreferencesEditorFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The entry point for the WS Addressing plugin.
 */
public class WSAddressingPlugin implements WSPlugin {
    
    /**
     * Identifier returned by getWSExtensionID for this plugin.
     */
    public static final String WS_ADDRESSING_ID = "ws.addressing";
    
	/**
	 * @see com.talnoro.a3.a3utils.wsplugins.WSPlugin#createEditorInstance(com.talnoro.a3.a3utils.wsplugins.WSEditorProperties)
	 */
	public WSPropertiesEditor createEditorInstance(WSEditorProperties editorProperties) {
		return new WSAddressingEditor(editorProperties);
	}

  /**
   * @see com.talnoro.a3.a3utils.wsplugins.WSPlugin#createPropertiesInstance()
   */
  public WSExtension createPropertiesInstance() {
    return new WSAddressingExtension();
  }

  /**
   * @see com.talnoro.a3.a3utils.wsplugins.WSPlugin#getWSExtensionID()
   */
  public String getWSExtensionID() {
    return WS_ADDRESSING_ID;
  }

	/**
	 * @see com.talnoro.a3.a3utils.wsplugins.WSPlugin#getWSExtensionName()
	 */
	public String getWSExtensionName() {
		return GHMessages.WSAddressingPlugin_wsAddressing;
	}

	public List<String> getWSTypes() {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls.
        List<String> types = new ArrayList<String>();
        types.add("doc_lit");
        types.add("rpc"); 
        types.add("rpc_lit");
        return types;
	}

	/**
	 * @see com.talnoro.a3.a3utils.wsplugins.WSPlugin#createEditorFactory()
	 */
	@Override
	public IPreferencesEditorFactory createEditorFactory() {
		return new IPreferencesEditorFactory() {
			
			public String getID() {
				// ID under which the preferences framework knows this editor factory.
				return "ws.addressing.pref.editor";
			}
			
			@Override
			public IPreferencesEditor createNewEditorInstance() {
				// A new preferences editor per call; each one reads the stored preference when it
				// is built.
				return new WSAddressingPreferencesEditor();
			}
		};
	}

}
