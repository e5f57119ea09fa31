package com.talnoro.schema.gui.roots;

import com.talnoro.schema.SchemaType;

/**
 * An abstract class for constructing the objects which allow a root of the
 * schema to be selected and previewed.
 */
public abstract class AbstractSchemaRootSelectableFactory extends SchemaRootPreviewFactory implements ISchemaRootSelectableFactory {

	/**
	 * Delegates with no source type; the argument is currently not used.
	 */
	public AbstractSchemaRootSelectableFactory() {
		this(null);
	}
	
	public AbstractSchemaRootSelectableFactory(SchemaType sourceType) {
		
	}
}
