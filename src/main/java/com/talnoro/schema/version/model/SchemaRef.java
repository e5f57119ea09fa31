package com.talnoro.schema.version.model;

/**
 * Similar to {@link Schema} but represents a snapshot of the schema. Each
 * schema ref can be uniquely identified by its {@link SchemaSourceRef source}
 * and name.
 *  
 *  <p>Implementations are required to be immutable. 
 */
public interface SchemaRef extends Comparable<SchemaRef> {
    /**
     * Equality covers both the source and the name.
     */
    @Override
    public boolean equals(Object obj);
    @Override
    public int hashCode();
    public SchemaSourceRef source();
    public String name();
}
