package com.talnoro.schema;

/**
 * A schema source ID generator which just returns the supplied IDs.
 */
public class DefaultIDGenerator implements SchemaSourceIDGenerator {

	@Override
	public String getSchemaSourceID(String applicationItemID) {
		return applicationItemID;
	}

	@Override
	public String getItemID(String schemaSourceID) {
		return schemaSourceID;
	}

	@Override
	public boolean isSchemaSourceTypeSupported(String schemaSourceType) {
		return true;
	}

	@Override
	public boolean isSchemaSourceIDInCorrectFormat(String schemaSourceID) {
		return true;
	}

}
