/*
 * Turns each schema definition into its qualified name string through QNodeFactory, always against
 * the one schema given at construction, for use as a Guava function.
 */
package com.talnoro.rule;

import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.google.common.base.Function;

public final class SchemaQNameProvider implements Function<Definition, String> {
	private final Schema schema;

	public SchemaQNameProvider(Schema schema) {
		this.schema = schema;
	}

	@Override
	public String apply( Definition definition ) {
		return QNodeFactory.getQName(schema, definition);
	}
}
