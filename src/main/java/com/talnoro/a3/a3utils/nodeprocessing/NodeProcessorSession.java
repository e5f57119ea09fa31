/*
 * Carries per-compilation context through the processors: a TagDataStore and AuthenticationManager
 * fixed at construction, a doc-lit unwrap flag, an optional associated header, and a record of
 * which processors have had session setup. A caller checks isFormatterInitialised and, when it is
 * false, calls initialiseFormatter. That method looks up the processor's initialiser in
 * NodeProcessorManager and lets it configure this session.
 */
package com.talnoro.a3.a3utils.nodeprocessing;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorSessionInitialiser;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagDataStore;

import java.util.Hashtable;
import java.util.Map;

/**
 * Session-like object used to be pass around when formatters are used, it
 * contains information that can be used to initialise session-based
 * features/capabilities in a formatter.
 */
public class NodeProcessorSession {

	private final TagDataStore m_tagDataStore;
	/**
	 * A Hashtable, so isFormatterInitialised(null) throws NullPointerException. Only the keys
	 * matter here; the stored value is always true.
	 */
	private final Map<String, Boolean> m_initialisedFormatters = new Hashtable<String, Boolean>();
	private final AuthenticationManager m_authManager;
	private boolean m_unwrapDocList = false;
	private MessageFieldNode m_header;

	/**
	 * @param tagDataStore
	 *            used to resolve tags within a formatter based on a specific
	 *            context.
	 */
	public NodeProcessorSession(TagDataStore tagDataStore, AuthenticationManager authManager) {
		this.m_tagDataStore = tagDataStore;
		this.m_authManager = authManager;
	}

	public TagDataStore getTagDataStore() {
		return this.m_tagDataStore;
	}

	public AuthenticationManager getAuthManager() {
		return m_authManager;
	}

	/**
	 * It is possible that a node formatter require initialisation based on a session.
	 * This method determines if a node formatter has already been initialised or not.
	 * 
	 * @param nodeFormatterID used to uniquely identify a node formatter
	 * @return true if this session object has been used to initialise the corresponding node 
	 * formatter prior.
	 */
	public boolean isFormatterInitialised(String nodeFormatterID) {
		return m_initialisedFormatters.containsKey(nodeFormatterID);
	}

	/**
	 * Initialise the node formatter identified by <code>nodeFormatterID</code> 
	 * based on this session.
	 * 
	 * @param nodeFormatterID used to uniquely identify a node formatter
	 */
	public void initialiseFormatter(String nodeFormatterID) {
		INodeProcessorSessionInitialiser initialiser = NodeProcessorManager.getInstance().getSessionInitialiser(nodeFormatterID);
		if(initialiser != null) {
			// The mark is made before the callback runs, so a check made inside the callback
			// already sees true, and the mark stays even if the callback throws. With no
			// initialiser registered nothing is recorded, and the check keeps returning false.
			m_initialisedFormatters.put(nodeFormatterID, true);
			initialiser.initialiseSessionObject(this);
		}
	}

	public void setUnwrapDocLit(boolean unwrap) {
		m_unwrapDocList = unwrap;
	}

	public boolean isUnwrapDocLit() {
		return m_unwrapDocList;
	}

	public void setAssociatedHeader(MessageFieldNode header) {
		m_header = header;
	}

	public MessageFieldNode getAssociatedHeader() {
		return m_header;
	}

	public void clearAssociatedHeader() {
		m_header = null;
	}
}
