package com.talnoro.schema.roots;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;

import java.util.Collection;

/**
 * Provides the model for Schema Root building Components
 */
public interface RootsModel {
	/**
	 * Schema whose roots delimiter and definitions are used with the roots below.
	 */
	Schema getSchema();
	Collection<Root> getRoots();
}
