/*
 * Callback that receives a set of schema properties once they are found.
 */
package com.talnoro.schema;

public interface SchemaPropertyListener {
	
	void schemaPropertiesFound(SchemaProperties properties);

}
