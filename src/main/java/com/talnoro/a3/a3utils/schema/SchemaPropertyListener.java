/*
 * Callback interface that receives found schema properties as a map keyed by string.
 */
package com.talnoro.a3.a3utils.schema;

import com.talnoro.schema.SchemaProperty;

import java.util.Map;

public interface SchemaPropertyListener {
	
	public void schemaPropertiesFound(Map<String,SchemaProperty> schemaProperties);

}
