/*
 * Something that holds child assoc definitions, can look one up by meta type, and belongs to a
 * schema.
 */
package com.talnoro.schema;

import java.util.List;

/**
 * A parent of assoc definitions.
 *
 */
interface AssocDefParent {

	List<AssocDef> getChildrenRO();

	/**
	 * @param metaInfo the metaInfo of the requested assoc def
	 * @return the assoc def, or <code>null</code> if no such assoc def 
	 * exists.
	 */
	AssocDef getChildByMetaType(String metaInfo);
	
	Schema getSchema();

}
