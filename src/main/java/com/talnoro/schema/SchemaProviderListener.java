package com.talnoro.schema;

/**
 * Defines an object that listens for {@link SchemaProviderEvent events}
 */
public interface SchemaProviderListener {
	/**
	 * Called when the provider changes, such as when a schema source is added.
	 */
	void schemaProviderUpdated(SchemaProviderEvent event);
}
