/*
 * Singleton registry that loads every NodeProcessorPlugin service when the class is first
 * initialised. It files each plugin's factory, UI factory, schema-property support and session
 * initialiser under the factory's ID in four parallel maps. Callers then look processors up by
 * that ID to create configurations, editors and XSI includers, or to find which processor claims a
 * set of schema properties. NodeProcessorSession reaches the session initialisers through the
 * package-private getter. Extension instances are built separately, by routing the extension ID to
 * a SOAP preference, the WS plugin manager, the SOAP plugin manager or a plain default.
 */
package com.talnoro.a3.a3utils.nodeprocessing;

import com.talnoro.a3.a3utils.fieldexpander.IXSIInclusion;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorSchemaPropertySupport;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorSessionInitialiser;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorPlugin;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorUIFactory;
import com.talnoro.a3.a3utils.wsplugins.WSPluginManager;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.a3.soap.SOAPPluginManager;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.schema.SchemaProperties;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registry for all NodeProcessorPlugin registered with the system. Responsible for creation
 * of processors, editor and configurations.
 * 
 */
public enum NodeProcessorManager {

	/**
	 * Enum constants are created before the static block below runs, so this instance and its maps
	 * already exist when plugins are registered into it.
	 */
	INSTANCE;

	public static final NodeProcessorManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * The four maps share keys: each registration writes all four under one ID, storing null for
	 * any component a plugin does not supply.
	 */
	private final Map<String, INodeProcessorFactory> m_factories = new HashMap<>();
	private final Map<String, NodeProcessorUIFactory> m_uiFactories = new HashMap<>();
	private final Map<String, INodeProcessorSchemaPropertySupport> m_nodeFormatterSchemaSupport = new HashMap<>();
	private final Map<String, INodeProcessorSessionInitialiser> m_sessionInitialisers = new HashMap<>();

	static {
		// Runs once, at class initialisation. A plugin whose classes are missing, or whose loading
		// throws, is logged at INFO and skipped, so one failing plugin does not stop the rest from
		// registering.
		for (ServiceReference<NodeProcessorPlugin> extension : 
			ServiceRegistry.getServiceReferences(NodeProcessorPlugin.EXTENSION_POINT_ID)) {
			try {
				NodeProcessorPlugin plugin = extension.getService();
				INSTANCE.registerNodeProcessor(plugin);
			} catch (NoClassDefFoundError e) {
				LoggerFactory.getLogger(NodeProcessorManager.class.getName()).log(Level.INFO, "Plug-in unable to load NodeProcessor object for " + extension.getUniqueIdentifier() + " as missing JARs");
			} catch (Exception ex) {
				LoggerFactory.getLogger(NodeProcessorManager.class.getName()).log(Level.INFO, "Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Associates a plug-in with the receiver
	 * @param plugin
	 */
	public void registerNodeProcessor(NodeProcessorPlugin plugin) {
		// The factory's ID is the key, so the factory must be non-null. Registering a second
		// plugin with the same ID overwrites all four entries, and the last registration wins.
		String id = plugin.getNodeProcessorFactory().getID();
		m_factories.put(id, plugin.getNodeProcessorFactory());
		m_uiFactories.put(id, plugin.getNodeProcessorUIFactory());
		m_nodeFormatterSchemaSupport.put(id, plugin.getNodeFormatterSchemaPropertySupport());
		m_sessionInitialisers.put(id, plugin.getNodeFormatterSessionInitialiser());
	}

	public INodeProcessorFactory getNodeProcessorFactory(String processorID) {
		return m_factories.get(processorID);
	}
	
	public NodeProcessorUIFactory getNodeProcessUIFactory(String processorID) {
		return m_uiFactories.get(processorID);
	}

	public INodeProcessorConfiguration createNodeProcessorConfiguration(String processorID) {
		INodeProcessorFactory factory = m_factories.get(processorID);
		if(factory == null) {
			// A null ID with no match yields null, while an unknown non-null ID throws. For
			// example, an unregistered "x" throws NodeProcessorNotFoundException, but null returns
			// null.
			if(processorID == null) {
				return null;
			}
			throw new NodeProcessorNotFoundException(processorID);
		}
		return factory.createNodeProcessorConfiguration();
	}
  
	public static NodeProcessorExtension createNodeFormatterExtensionInstance(String extensionID) {
		// Checked first, so "soap.message" never reaches the plugin managers; its extension gets a
		// fresh Config holding the current soapVersion preference. Otherwise WS plugin IDs win
		// over SOAP plugin IDs, and an unknown ID gets a disabled extension with no Config.
		if ("soap.message".equals(extensionID)) {
      NodeProcessorExtension nodeProcessorExtension = new NodeProcessorExtension(extensionID);
      nodeProcessorExtension.saveState().set("soapVersion",PreferenceManager.getInstance().getValue("soapVersion"));
      return nodeProcessorExtension;
    }
    if (WSPluginManager.getInstance().getRegisteredWSIDs().contains(extensionID)) {
      return WSPluginManager.getInstance().createNodeFormatterExtensionInstance(extensionID);
    }
    if (SOAPPluginManager.getInstance().getRegisteredIDs().contains(extensionID)) {
      return SOAPPluginManager.getInstance().createNodeFormatterExtensionInstance(extensionID);
    }
    return new NodeProcessorExtension(extensionID);
	}

	public INodeProcessorSchemaPropertySupport getNodeFormatterSchemaSupport(String processorID) {
		return m_nodeFormatterSchemaSupport.get(processorID);
	}

	public IXSIInclusion getXSIInclusion(String processorID) {
		INodeProcessorFactory nodeProcessorFactory = m_factories.get(processorID);
		if (nodeProcessorFactory != null) {
			return nodeProcessorFactory.createIncluder();
		}

		return null;
	}

	public String getProcessorIdBasedOnSchemaProperties(SchemaProperties properties) {
	  // HashMap order is unspecified, so when several supports are interested in the same
	  // properties, which ID comes back is not fixed. Null entries from plugins without schema
	  // support are skipped, and null is returned when none is interested.
	  Iterator iterator = m_nodeFormatterSchemaSupport.keySet().iterator();
		while (iterator.hasNext()) {
      String processorId = (String) iterator.next();
			INodeProcessorSchemaPropertySupport support = m_nodeFormatterSchemaSupport.get(processorId);
			if(support != null && support.isInterestedInSchemaProperties(properties)) {
				return processorId;
			}
		}

		return null;
	}

	/**
	 * Gets the session initialiser for the node processor specified by <code>processorID</code>
	 * @param processorID the id of the node processor
	 * @return an implementation of the session initialiser for the node processor given by <code>processorID</code> if there
	 * is one registered, <code>null</code> otherwise.
	 */
	INodeProcessorSessionInitialiser getSessionInitialiser(String processorID) {
		// Package-private; NodeProcessorSession.initialiseFormatter calls it to find the callback
		// for a processor.
		return m_sessionInitialisers .get(processorID);
	}
}
