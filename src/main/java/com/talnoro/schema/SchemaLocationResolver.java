/*
 * Lookup that Schema stores and returns through its resolver setter and getter.
 */
package com.talnoro.schema;

public interface SchemaLocationResolver {

	String getSchemaSourceID(Import schemaImport);

	Definition resolve(Import schemaImport, String missingDefinitionName);
}
