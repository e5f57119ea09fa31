/*
 * Registers new WS-Addressing and WS-Security plug-in instances, in that order, with the
 * WSPluginManager singleton.
 */
package com.talnoro.a3.a3utils.wsplugins;

import com.talnoro.a3.a3utils.wsplugins.addressing.WSAddressingPlugin;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityPlugin;

public class WSPluginLoader {

	public static void loadPlugins() {
		WSPluginManager mgr = WSPluginManager.getInstance();
		mgr.registerPlugin( new WSAddressingPlugin() );
		mgr.registerPlugin( new WSSecurityPlugin() );
	}

}
