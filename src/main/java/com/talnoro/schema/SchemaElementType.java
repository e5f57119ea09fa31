package com.talnoro.schema;

/**
 * Represents the different types of {@link SchemaElement}s
 */
public enum SchemaElementType {

	/**
	 * The parent type, of which there is only one per schema
	 */
	SCHEMA,

	/**
	 * The import definition
	 */
	IMPORT,

	/**
	 * The object to host imports
	 */
	IMPORTS,

	/**
	 * An item that defines an element
	 */
	DEFINITION,

	/**
	 * A container object used to hold a collection of definitions.
	 */
	DEFINITIONS,

	/**
	 * A message root description
	 */
	ROOT,

	/**
	 * A container object used to hold a collection of roots.
	 */
	ROOTS,

	/**
	 * A scalar type
	 */
	SCALAR,

	/**
	 * A container object used to hold a collection of scalars.
	 */
	SCALARS,

	/**
	 * A single restriction
	 */
	RESTRICTION,

	/**
	 * A holder for restrictions.
	 */
	RESTRICTIONS,

	/**
	 * A construct defining how objects in the schema link to one another
	 */
	ASSOCDEF
}
