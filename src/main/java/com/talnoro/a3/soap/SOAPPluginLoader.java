/*
 * When loadPlugins is called, it registers a new SOAP header plugin with the shared SOAP plugin
 * manager.
 */
package com.talnoro.a3.soap;

import com.talnoro.a3.soap.soapheader.SOAPHeaderPlugin;

/**
 * Loads plugins.
 */
public class SOAPPluginLoader {

	/**
	 * Load plugins.
	 */
	public static void loadPlugins() {
		SOAPPluginManager spm = SOAPPluginManager.getInstance();
		
		spm.registerPlugin(new SOAPHeaderPlugin());
	}

}
