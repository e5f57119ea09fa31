package com.talnoro.schema;

import com.talnoro.config.SimpleXMLConfig;

import java.io.File;
import java.io.IOException;

/**
 * A helper class to serialise the schema state.
 */
public class SchemaSerialiser {

	/**
	 * Serialise the schema state to disk 
	 * @throws IOException
	 */
	public void serialise(File schemaFile, Schema schema) throws IOException {
		// Does nothing when either argument is null, so no file is written.
		if (schema != null && schemaFile != null) {
			SimpleXMLConfig config = new SimpleXMLConfig();
			// State is collected into an in-memory config first and written to the file only after
			// that succeeds.
			Schema.saveState(schema, config);
			config.saveToFile(schemaFile.getPath());
		}
	}
}
