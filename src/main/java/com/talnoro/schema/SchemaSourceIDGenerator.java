/*
 * Declares checks on a stored source ID's format and on source type support, plus mappings from
 * prefix to source ID to item ID.
 */
package com.talnoro.schema;

public interface SchemaSourceIDGenerator {
    boolean isSchemaSourceIDInCorrectFormat(String storedSourceID);
    boolean isSchemaSourceTypeSupported(String type);
    String getSchemaSourceID(String prefix);
    String getItemID(String schemaSourceID);
}
