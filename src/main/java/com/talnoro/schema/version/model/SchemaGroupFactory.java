/*
 * Immutable schema group identified by its name; valueOf checks the name and is the only way to
 * create one.
 */
package com.talnoro.schema.version.model;

public class SchemaGroupFactory implements SchemaGroup {
    private final String name;

    public static SchemaGroup valueOf(String name) {
        if (name == null) {
            throw new NullPointerException("name can not be null");
        }
        // Trimming first rejects leading or trailing whitespace, so "a " fails here and "   " also
        // fails here; only "" passes this check and reaches the empty check below.
        if (!name.trim().equals(name)) {
            throw new IllegalArgumentException("name can not start or end with whitespace");
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name can not be blank");
        }
        return new SchemaGroupFactory(name);
    }

    private SchemaGroupFactory(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(SchemaGroup o) {
        // Orders by natural String order of the names, which agrees with equals.
        return name().compareTo(o.name());
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof SchemaGroup) {
            // Any SchemaGroup implementation with the same name counts as equal, not only
            // instances of this class.
            return name().equals(((SchemaGroup) obj).name());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same name that equals compares, so equal groups of this class hash alike.
        return name().hashCode();
    }

    @Override
    public String toString() {
        return name();
    }
}
