/*
 * Logs the outcome of registering each A3Plugin: successes at DEBUG with identifier and
 * description, failures at INFO with class name and error text.
 */
package com.talnoro.a3.plugins;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;

class LoaderCallback {
	private final Logger m_logger;

	LoaderCallback(Logger logger) {
		m_logger = logger;
	}

	void onPluginRegister(boolean registerSucceeded,
			String pluginClassName, A3Plugin pluginInstance, String error) {
		if (registerSucceeded) {
			m_logger.log(Level.DEBUG, "Loaded A3Plugin: " + pluginInstance.getUniqueIdentifier() + " (" + pluginInstance.getDescription() + ")");
		} else {
			m_logger.log(Level.INFO, "Didn't register " + pluginClassName + ", " + error);
		}
	}
}
