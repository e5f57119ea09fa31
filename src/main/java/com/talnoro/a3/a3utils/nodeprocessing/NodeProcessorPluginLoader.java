/*
 * Registers each NodeProcessorPlugin service found in the ServiceRegistry with the
 * NodeProcessorManager singleton.
 */
package com.talnoro.a3.a3utils.nodeprocessing;

import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorPlugin;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

public class NodeProcessorPluginLoader {

	public static final void registerPlugins() {
		for ( ServiceReference<NodeProcessorPlugin> pluginExtension : ServiceRegistry.getServiceReferences(NodeProcessorPlugin.EXTENSION_POINT_ID) ) {
			// A failure for one service is logged at INFO and the loop moves on, so one broken
			// plug-in does not stop the rest; a NoClassDefFoundError is reported as missing JARs.
			try {
				NodeProcessorPlugin processor = pluginExtension.getService();
				NodeProcessorManager.getInstance().registerNodeProcessor(processor );
			} catch ( NoClassDefFoundError e ) {
				LoggerFactory.getLogger(NodeProcessorPluginLoader.class.getName()).log(Level.INFO, "Plug-in unable to load NodeProcessor object for " + pluginExtension.getUniqueIdentifier() + " as missing JARs");
			} catch ( Exception e ) {
				LoggerFactory.getLogger(NodeProcessorPluginLoader.class.getName()).log(Level.INFO, "Unable to load the " + pluginExtension.getUniqueIdentifier() + " plug-in: " + e.getMessage());
			}
		}
	}
}
