/*
 * Declares the schema view of a named path node: its defining AssocDef, that definition's ID and
 * the schema name.
 */
package com.talnoro.a3.path;

import com.talnoro.schema.AssocDef;

public interface PathNode< T > extends NameNode< T > {
	/**
	 *
	 * @return The AssocDef that defines the node
	 */
	AssocDef getAssocDef();

	/**
	 *
	 * @return The ID of the AssocDef for the node
	 */
	String getAssocDefID();

	/**
	 *
	 * @return The schema name for the node
	 */
	String getSchemaName();
}
