/*
 * Declares a callback that receives a snapshot registry together with a schema ref.
 */
package com.talnoro.schema.version.model;

interface SnapshotListener {
    
    public void addSchemaResolver(SnapshotRegistry registry, SchemaRef schemaRef);
}
