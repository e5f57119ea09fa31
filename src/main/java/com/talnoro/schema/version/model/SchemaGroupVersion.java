package com.talnoro.schema.version.model;

/**
 * Ordered collection of {@link SchemaRef snapshot} references. Each schema
 * should appear exactly once in each collection and each version should be 
 * distinguishable from one another.
 * 
 * <p>Implementations are required to be immutable. 
 */
public interface SchemaGroupVersion extends Comparable<SchemaGroupVersion> {
    /**
     * Two versions are equal when both group and version are equal.
     */
    @Override
    public boolean equals(Object obj);
    public SchemaGroup group();
    @Override
    public int hashCode();
    public Version version();
}
