package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.schema.SchemaProperties;

/**
 * A placeholder interface for any plugin that wants
 * have processorId based on schema properties
 *
 */
public interface INodeProcessorSchemaPropertySupport {
	
	/**
	 * Process the schema properties and modify the processorId 
	 * that is available in <code>processorConfig</code> accordingly.
	 * 
	 * @param processorConfig
	 * 				Configuration of a node processor
	 * @param schemaProps 
	 * 				The set of schema properties that have recently been refreshed/reloaded.
	 */
	void processSchemaProperties(INodeProcessorConfiguration processorConfig, SchemaProperties schemaProps);
	
	/**
	 * Is this schema property support plugin interested in being given 
	 * these schema properties.
	 * @param schemaProps The set of schema element properties that have recently been refreshed/reloaded.
	 * 
	 * @return true if it is interested in being given <code>schemaProps</code>, false otherwise.
	 */
	boolean isInterestedInSchemaProperties(SchemaProperties schemaProps);
}
