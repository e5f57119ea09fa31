/*
 * Builds an INodeProcessorEditor from a tag data store and project map; NodeProcessorManager
 * returns one per processor ID, taken from the registering plugin.
 */
package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

/**
 * A factory capable of constructing GUI representations of the {@link NodeProcessorConfiguration} objects for all registered
 * NodeProcessorPlugin.
 */
public interface NodeProcessorUIFactory {
    INodeProcessorEditor createEditor(final TagDataStore tagDataStore, final ObservableMap project);
}
