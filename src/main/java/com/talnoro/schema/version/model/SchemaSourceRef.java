package com.talnoro.schema.version.model;

/**
 * Similar to {@link SchemaSource} but represents a {@link SchemaRef schema's} 
 * source. Each schema source can be uniquely identified by the 
 * {@link SchemaSource#getID() ID of a schema source}.
 * 
 * <p>Implementations are required to be immutable. 
 */
public interface SchemaSourceRef extends Comparable<SchemaSourceRef> {
    /**
     * Equality is meant to follow the source ID.
     */
    @Override
    public boolean equals(Object obj);
    @Override
    public int hashCode();
    public String id();
}
