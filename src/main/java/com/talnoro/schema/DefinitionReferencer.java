/*
 * Contract for types whose ID can resolve to another schema definition.
 */
package com.talnoro.schema;

public interface DefinitionReferencer {

	public Definition getReferencedDefinition();

	public String getID();

	public AssocDef asAssocDef();

	public SchemaProperties getProperties();
}
