/*
 * Declares a registry that files schema snapshots under group versions, tracks one enabled version
 * per group and notifies registered SnapshotChanger instances when the enabled snapshot for their
 * source changes.
 */
package com.talnoro.schema.version.model;

import java.util.Collection;

public interface SchemaVersionRegistry {
    public void addSchema(SchemaGroupVersion version, SchemaRef snapshot);
    public void disableVersioning(SchemaGroup group);
    public void enableVersioning(SchemaGroupVersion version);
    public SchemaGroupVersion getEnabledVersion(SchemaGroup group);
    public Collection<SchemaGroup> getGroups();
    public Collection<SchemaGroupVersion> getVersions(SchemaGroup group);
    public SchemaGroup getOwner(SchemaSourceRef source);
    public SchemaGroupVersion getVersion(SchemaRef schema);
    public SchemaRef getSchema(SchemaGroupVersion group, SchemaSourceRef from);
    /**
     * start supplies the source to watch and the snapshot to fall back to when no version of its
     * group is enabled.
     */
    public void register(SchemaRef start, SnapshotChanger delegate);
    public void removeSchema(SchemaGroupVersion version, SchemaRef snapshot);
    public void unregister(SnapshotChanger changer);
}
