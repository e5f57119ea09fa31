package com.talnoro.schema.version.model;

/**
 * Coupled with the {@link SchemaSourceRef}, this ordered collection of
 * {@link Version versions} can be used to qualify {@link SchemaRef refs to 
 * schemas}.
 * 
 * <p>Each {@code SchemaGroup} can be uniquely identified by a non empty and
 * non whitespace only name. Implementations are required to be immutable.
 */
public interface SchemaGroup extends Comparable<SchemaGroup> {
    /**
     * Equality and hash must follow the name alone if groups are to be keyed and compared
     * consistently by it.
     */
    @Override
    public boolean equals(Object obj);
    @Override
    public int hashCode();
    public String name();
}
