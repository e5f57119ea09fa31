/*
 * Builds RootsModel instances that pair a schema with the roots to offer: all reads the schema's
 * full root list on each call, while just returns the given collection as it is.
 */
package com.talnoro.schema.roots;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;

import java.util.Collection;

/**
 * 
 * Simple default models for Schema Roots UI elements
 * 
 */
public class RootsModels {

	public static RootsModel all(final Schema schema) {
		return new RootsModel() {
			@Override
			public Schema getSchema() {
				return schema;
			}

			@Override
			public Collection<Root> getRoots() {
				return getSchema().getRoots().getChildrenRO();
			}
		};
	}
	
	public static RootsModel just(final Schema schema, final Collection<Root> roots) {
		return new RootsModel() {
			@Override
			public Schema getSchema() {
				return schema;
			}

			@Override
			public Collection<Root> getRoots() {
				return roots;
			}
		};
	}
	
}
