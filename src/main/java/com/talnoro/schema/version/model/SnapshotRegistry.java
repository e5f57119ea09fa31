package com.talnoro.schema.version.model;

import com.talnoro.lang.Provider;
import com.talnoro.schema.Schema;

import java.util.Collection;

public interface SnapshotRegistry {
    public void addSnapshotListener(SnapshotListener listener);
    public void removeSnapshotListener(SnapshotListener listener);
    public Collection<SchemaRef> getSchemaRefs(SchemaSourceRef ref);
    public SchemaRef getLatestSchemaRef(SchemaSourceRef ref);
    /**
     * If the schema provider is null then the registry should treat this as a 
     * call to remove any existing schema provider.
     */
    public void setSchemaResolver(SchemaRef ref, Provider<Schema> provider, long order);
    public Provider<Schema> getSchemaResolver(SchemaRef ref);
    public boolean hasSchemaResolver(SchemaRef ref);
}
