/*
 * Creates a new SOAPNodeProcessorEditor on each call, passing the tag data store and context map
 * through to the plugin editors it builds.
 */
package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorEditor;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorUIFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

public class SOAPNodeProcessorUIFactory implements NodeProcessorUIFactory{

	@Override
	public INodeProcessorEditor createEditor(TagDataStore dataStore, ObservableMap contextInfo) {
		return new SOAPNodeProcessorEditor(dataStore, contextInfo);
	}

}
