package com.talnoro.schema;

/**
 * A factory to create {@link SchemaProvider} objects for GH core.
 */
public interface SchemaProviderFactory {
	/**
	 * Builds a new SchemaProvider.
	 */
	SchemaProvider create();
}
