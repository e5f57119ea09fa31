/*
 * Contract for a processor's configuration: the processor ID it was made for, plus
 * NodeProcessorExtension objects addressed by ID. NodeProcessorUtils moves extensions between two
 * configurations through the add, remove and ID-list methods.
 */
package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;

import java.util.List;

/**
 * An object representation of an object's configuration, providing access to
 * the extension configurations and the extensions identifier. This object will
 * be used as an input only when the concrete formatter is constructed.
 * 
 */
public interface INodeProcessorConfiguration {
	/**
	 * Get the ID of the node processor that this configuration object refers
	 * to. This must match the node processor ID within the factory that created
	 * this configuration object.
	 * 
	 * @return the node processor ID that is to be created with this
	 *         configuration object
	 */
	String getID();

	NodeProcessorExtension getExtension(String extensionID);

	List<String> getExtensionIds();

	/**
	 * NodeProcessorConfiguration implements this with fresh extensions holding copied Config
	 * contents.
	 */
	INodeProcessorConfiguration createCopy();

	void addNodeProcessorExtension(NodeProcessorExtension extension);

	void removeNodeProcessorExtension(NodeProcessorExtension extension);
}
