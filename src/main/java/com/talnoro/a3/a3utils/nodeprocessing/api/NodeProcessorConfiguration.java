/*
 * Map-backed INodeProcessorConfiguration holding one extension per extension ID, plus a helper
 * that flattens any configuration into a list of its extensions.
 */
package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeProcessorConfiguration implements INodeProcessorConfiguration {

	private final String m_nodeProcessorID;
	/**
	 * Keyed by getID(), so adding an extension whose ID is already present replaces the earlier
	 * one, and removal goes by ID rather than by object identity.
	 */
	private final Map<String, NodeProcessorExtension> m_extensions = new HashMap<>();

	public NodeProcessorConfiguration(String nodeProcessorID) {
		m_nodeProcessorID = nodeProcessorID;
	}

	@Override
	public String getID() {
		return m_nodeProcessorID;
	}

	@Override
	public List<String> getExtensionIds() {
		// A new list on each call, so callers may add or remove extensions while iterating it;
		// order follows the HashMap and is not fixed.
		return new ArrayList<String>(m_extensions.keySet());
	}

	@Override
	public void addNodeProcessorExtension(NodeProcessorExtension newExtension) {
		m_extensions.put(newExtension.getID(), newExtension);
	}

	@Override
	public void removeNodeProcessorExtension(
			NodeProcessorExtension removeExtension) {
		m_extensions.remove(removeExtension.getID());
	}

	@Override
	public NodeProcessorExtension getExtension(String extensionID) {
		return m_extensions.get(extensionID);
	}

	@Override
	public NodeProcessorConfiguration createCopy() {
		// Deep copy: each extension is rebuilt with the same ID and enabled flag and a
		// SimpleXMLConfig filled by copyTo, so editing the copy's Config leaves the original's
		// unchanged.
		NodeProcessorConfiguration clone = new NodeProcessorConfiguration(m_nodeProcessorID);
		for (Map.Entry<String, NodeProcessorExtension> entry : m_extensions.entrySet()) {
			String id = entry.getKey();
			NodeProcessorExtension extension = new NodeProcessorExtension(id);
			// saveState creates an empty Config on a source extension that has none, so copying
			// can add one to the original.
			Config extensionConfig = entry.getValue().saveState();
			SimpleXMLConfig cloneConfig = null;
			if (extensionConfig != null) {
				cloneConfig = new SimpleXMLConfig();
				extensionConfig.copyTo(cloneConfig);
			}
			extension.restoreState(cloneConfig);
			extension.setEnabled(entry.getValue().isEnabled());
			clone.m_extensions.put(id, extension);
		}
		return clone;
	}
	
	/**
	 * A null configuration gives an empty immutable list instead of throwing.
	 */
	public static List<NodeProcessorExtension> toList(INodeProcessorConfiguration nodeProcessor) {
		if(nodeProcessor != null) {
			List<NodeProcessorExtension> ret = new ArrayList<NodeProcessorExtension>();
			for(String id : nodeProcessor.getExtensionIds()) {
				ret.add(nodeProcessor.getExtension(id));
			}
			return ret;
		}
		else {
			return Collections.emptyList();
		}
	}
}
