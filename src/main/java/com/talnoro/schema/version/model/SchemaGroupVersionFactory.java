/*
 * Immutable pairing of a schema group with a version, created only through valueOf, which rejects
 * nulls so equals, hashCode and compareTo can use both fields without null checks. Ordering,
 * equality and hashing all take the group first, then the version.
 */
package com.talnoro.schema.version.model;

public class SchemaGroupVersionFactory implements SchemaGroupVersion {
    private final SchemaGroup group;
    private final Version version;
    
    public static SchemaGroupVersion valueOf(SchemaGroup group, Version version) {
        if (group == null) {
            throw new NullPointerException("group can not be null");
        }
        if (version == null) {
            throw new NullPointerException("version can not be null");
        }
        return new SchemaGroupVersionFactory(group, version);
    }
    
    private SchemaGroupVersionFactory(SchemaGroup group, Version version) {
        this.group = group;
        this.version = version;
    }

    @Override
    public int compareTo(SchemaGroupVersion o) {
        // Sorts by group, then by version within the same group, so all versions of one group sit
        // next to each other in sorted order.
        int result = group().compareTo(o.group());
        if (result == 0) {
            result = version().compareTo(o.version());
        }
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof SchemaGroupVersion) {
            SchemaGroupVersion other = (SchemaGroupVersion)obj;
            return group.equals(other.group()) &&
                    version.equals(other.version());
        } else {
            return false;
        }
    }

    @Override
    public SchemaGroup group() {
        return group;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + group.hashCode();
        result = prime * result + version.hashCode();
        return result;
    }
    
    @Override
    public String toString() {
        // Renders as group-version; for example a group printing as orders with a version printing
        // as 2 gives orders-2.
        return new StringBuilder(group().toString()).append("-").append(version().toString()).toString();
    }

    @Override
    public Version version() {
        return version;
    }
}
