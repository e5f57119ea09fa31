/*
 * Builds the default node processor configuration for SOAP: first a soap.message extension, then
 * one extension per web-service plugin registered for this factory's ID, then one per SOAP plugin
 * ID. Subclasses supply getID, which keys both the configuration and the plugin lookup.
 */
package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.a3utils.fieldexpander.IXSIInclusion;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorConfiguration;
import com.talnoro.a3.a3utils.wsplugins.WSPluginManager;
import com.talnoro.a3.soap.SOAPPluginManager;

import java.util.List;

public abstract class SOAPNodeProcessorFactory implements INodeProcessorFactory{

	@Override
	public IXSIInclusion createIncluder() {
		// No XSI includer is provided, so callers receive null.
		return null;
	}

	@Override
	public INodeProcessorConfiguration createNodeProcessorConfiguration() {
		NodeProcessorConfiguration nodeFormatterConfiguration = new NodeProcessorConfiguration(getID());

		NodeProcessorExtension soapMessageExtension = NodeProcessorManager.createNodeFormatterExtensionInstance("soap.message");
		nodeFormatterConfiguration.addNodeProcessorExtension(soapMessageExtension);

		// Unlike the editor, which takes every registered WS ID, this asks only for IDs registered
		// against this factory's ID.
		List<String> registeredWSIDs = WSPluginManager.getInstance().getRegisteredWSIDs(getID());

		for (String wsID : registeredWSIDs){
			NodeProcessorExtension createExtensionInstance = NodeProcessorManager.createNodeFormatterExtensionInstance(wsID);
            nodeFormatterConfiguration.addNodeProcessorExtension(createExtensionInstance);
        }

		List<String> registeredIDs = SOAPPluginManager.getInstance().getRegisteredIDs();
		for (String ID : registeredIDs){
			NodeProcessorExtension createExtensionInstance = NodeProcessorManager.createNodeFormatterExtensionInstance(ID);
			nodeFormatterConfiguration.addNodeProcessorExtension(createExtensionInstance);
		}

		return nodeFormatterConfiguration;
	}
}
