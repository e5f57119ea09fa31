/*
 * Immutable reference to a schema source, identified by the source's ID; valueOf is the only way
 * to create one.
 */
package com.talnoro.schema.version.model;

public class SchemaSourceRefFactory implements SchemaSourceRef {
    private final String id;

    /**
     * Rejecting null here keeps id() from ever returning null, which compareTo, equals, hashCode
     * and toString depend on.
     */
    public static SchemaSourceRef valueOf(String id) {
        if (id == null) {
            throw new NullPointerException("id can not be null");
        }
        return new SchemaSourceRefFactory(id);
    }

    private SchemaSourceRefFactory(String id) {
        this.id = id;
    }

    @Override
    public int compareTo(SchemaSourceRef o) {
        // Orders refs by the plain string order of their IDs, so compareTo returns zero exactly
        // when equals is true.
        return id().compareTo(o.id());
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof SchemaSourceRef) {
            // Equality is by ID against any SchemaSourceRef implementation, not only this class,
            // and hashCode uses the same ID.
            return id().equals(((SchemaSourceRef) obj).id());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return id().hashCode();
    }

    @Override
    public String toString() {
        return id();
    }
}
