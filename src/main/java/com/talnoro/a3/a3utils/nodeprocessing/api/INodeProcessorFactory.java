package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.a3.a3utils.fieldexpander.IXSIInclusion;

/**
 * Factory object to instantiate node formatters for runtime usage. 
 */
public interface INodeProcessorFactory {
	/**
	 * The ID of the node processor that this factory creates node formatters for
	 * @return The node processor ID
	 */
	String getID();

	/**
	 * For a given configuration, the runtime implementation of the formatter must be 
	 * provided.
	 * 
	 * @param config
	 * 				Configuration for the formatter to be constructed by.
	 * @return  A newly instantiated node formatter.
	 */
	INodeProcessor createNodeFormatterInstance(INodeProcessorConfiguration config);
	
	/**
	 * Each formatter is responsible for providing a mechanism to spot
	 * whether a message contains elements from the corresponding format
	 * or not.
	 * 
	 * @return if not null, an object capable of including
	 *         element namespaces in the schema.
	 */
	IXSIInclusion createIncluder();
	
	/**
	 * Each formatter is required to provide a default configuration of itself. This may then
	 * be used as the initial configuration for creation of an editor or for the creation of
	 * a NodeFormatter itself.
	 * 
	 * @return
	 * 				An empty configuration for this formatter
	 */
	INodeProcessorConfiguration createNodeProcessorConfiguration();
}
