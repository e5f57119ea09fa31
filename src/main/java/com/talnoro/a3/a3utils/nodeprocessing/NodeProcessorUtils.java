/*
 * Static helpers over INodeProcessorConfiguration: one builds a new configuration for a processor
 * ID while carrying extensions over from an old one, the other filters extensions by their enabled
 * flag.
 */
package com.talnoro.a3.a3utils.nodeprocessing;

import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;

import java.util.ArrayList;
import java.util.List;

public class NodeProcessorUtils {
	
	
	/**
	 * Creates a new configuration for the node processor given by <code>nodeProcessorID</code>.
	 * If <code>oldConfig</code> refers to the same node processor, its extensions are moved
	 * to the newly created configuration.
	 * 
	 * @param nodeProcessorID
	 * 			The ID of a registered node processor.
	 * @param oldConfig
	 * 			If not null, the old configuration that will have its arbitrary extension points
	 * 			moved to the returned configuration.
	 * @return
	 * 			The newly created node processor configuration object or <code>null</code>
	 * if nodeProcessorID is also <code>null</code>
	 */
	public static INodeProcessorConfiguration moveProcessorExtensions(String nodeProcessorID, INodeProcessorConfiguration oldConfig) {
		if(nodeProcessorID == null) {
			return null;
		}
		
		INodeProcessorFactory newFactory = NodeProcessorManager.getInstance().getNodeProcessorFactory(nodeProcessorID);
		INodeProcessorConfiguration newConfig = 
				NodeProcessorManager.getInstance().createNodeProcessorConfiguration(newFactory.getID()); 
		
		// Extensions move only when both configurations share a processor ID. For example, old
		// "xml" holding a and b with new "xml" moves both and leaves old empty; old "xml" with new
		// "json" leaves old untouched and returns the new config as the factory made it.
		if (oldConfig == null || newConfig == null || !oldConfig.getID().equals(newConfig.getID())) {
			return newConfig;
		}
			
		// The same extension objects are moved rather than copied, and one already in the new
		// config under the same ID is replaced. Removing inside the loop works with
		// NodeProcessorConfiguration because its getExtensionIds returns a fresh list.
		for( String extensionID : oldConfig.getExtensionIds()) {
			NodeProcessorExtension nodeFormatterExtension = oldConfig.getExtension(extensionID);
			oldConfig.removeNodeProcessorExtension(nodeFormatterExtension);
			newConfig.addNodeProcessorExtension(nodeFormatterExtension);
		}
		
		return newConfig;
	}
	
	/**
	 * Keeps the order of getExtensionIds and returns the extension objects themselves, so changing
	 * them changes the configuration.
	 */
	public static List<NodeProcessorExtension> getEnabledExtensions(INodeProcessorConfiguration configuration) {
		List<NodeProcessorExtension> ret = new ArrayList<NodeProcessorExtension>();
		for(String extensionID : configuration.getExtensionIds()) {
			NodeProcessorExtension extension = configuration.getExtension(extensionID);
			if(extension.isEnabled()) {
				ret.add(extension);
			}
		}
		return ret;
	}
}
