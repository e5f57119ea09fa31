/*
 * Immutable snapshot reference identified by its source and its name, built through valueOf, which
 * validates both. Equality and hashing use both the source and the name, while ordering uses the
 * name alone.
 */
package com.talnoro.schema.version.model;

public class SchemaRefFactory implements SchemaRef {
    private final SchemaSourceRef source;
    private final String name;
    
    /**
     * Package-private shortcut that also uses the schema name as the source id, so the snapshot's
     * source is derived from its own name.
     */
    static SchemaRef valueOf(String name) {
        return valueOf(SchemaSourceRefFactory.valueOf(name), name);
    }
    
    public static SchemaRef valueOf(SchemaSourceRef source, String name) {
        if (name == null) {
            throw new NullPointerException("name can not be null");
        }
        if (source == null) {
            throw new NullPointerException("source can not be null");
        }
        // Whitespace is checked before emptiness; an all-whitespace name such as "  " fails this
        // trim check, so only "" reaches the blank check.
        if (!name.trim().equals(name)) {
            throw new IllegalArgumentException("name can not start or end with whitespace");
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name can not be blank");
        }
        return new SchemaRefFactory(source, name);
    }
    
    private SchemaRefFactory(SchemaSourceRef source, String name) {
        this.source = source;
        this.name = name;
    }
    
    @Override
    public int compareTo(SchemaRef o) {
        // Orders by name alone and ignores the source.
        return name().compareTo(o.name());
    }
    
    @Override
    public SchemaSourceRef source() {
        return source;
    }

    @Override
    public String name() {
        return name;
    }
    
    @Override
    public String toString() {
        return name();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof SchemaRef) {
            SchemaRef other = (SchemaRef)obj;
            return source().equals(other.source()) &&
                    name().equals(other.name());
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + source().hashCode();
        result = prime * result + name().hashCode();
        return result;
    }
}
