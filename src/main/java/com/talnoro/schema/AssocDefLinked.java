package com.talnoro.schema;

/**
 * Marker interface for the elements that can be linked into an AssocDef tree:
 * AssocDef objects and Restrictions objects.
 */
public interface AssocDefLinked <C extends SchemaElement<?, ?>, P extends SchemaElement<?, ?>> extends SchemaElement<C, P> {
}
