/*
 * Keeps one shared registry of content recognisers, keyed by each recogniser's ID. The static
 * initialiser builds the instance and has the plug-in loader fill it, so getInstance returns a
 * populated manager.
 */
package com.talnoro.a3.a3utils.contentrecognition;

import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;

import java.util.HashMap;
import java.util.Map;

public class ContentRecognitionManager {

	private static ContentRecognitionManager s_formatterManager = null;

	public static final ContentRecognitionManager getInstance() {

		return s_formatterManager;
	}

	static {
		s_formatterManager = new ContentRecognitionManager();
		ContentRecognitionPluginLoader.registerRecognisers(s_formatterManager);
	}

	public void registerContentRecogniser(ContentRecognitionPlugin plugin) {
		// The ID and the stored object come from two separate getContentRecognition calls; a
		// repeated ID replaces the earlier recogniser.
		m_registeredRecognisers.put(plugin.getContentRecognition().getID(), plugin.getContentRecognition());
	}

	private final Map<String, IContentRecognition> m_registeredRecognisers = new HashMap<String, IContentRecognition>();

	public IContentRecognition getRecogniser(String recogniserID) {
		// Returns null for an ID that no plug-in registered.
		return m_registeredRecognisers.get(recogniserID);
	}
}
