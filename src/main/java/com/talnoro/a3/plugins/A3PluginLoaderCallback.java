/*
 * Reports each plugin registration attempt to the supplied logger: successes at FINE with the
 * plugin's identifier and description, failures at INFO with the class name and message.
 */
package com.talnoro.a3.plugins;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the outcome of registering each A3 plugin.
 *
 */
class A3PluginLoaderCallback {

    private final Logger m_logger;

    A3PluginLoaderCallback(Logger logger) {
        m_logger = logger;
    }

    /**
     * On success pluginInstance must be non-null, because its identifier and description are read;
     * on failure only pluginClassName and message are used, so a null instance is accepted.
     */
    void onPluginRegister(boolean registerSucceeded, String pluginClassName, A3Plugin pluginInstance, String message) {
        if (registerSucceeded) {
            m_logger.log(Level.FINE, "Loaded A3 Plugin: " + pluginInstance.getUniqueIdentifier() + " (" + pluginInstance.getDescription() + ")");
        } else {
            m_logger.log(Level.INFO, "Didn't register " + pluginClassName + ", " + message);
        }
    }

}
