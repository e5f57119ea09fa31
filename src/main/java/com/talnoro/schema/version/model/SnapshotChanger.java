package com.talnoro.schema.version.model;

/**
 * Allows the caller to be notified of schema swaps caused by changing the 
 * versioning group associations.
 * 
 * <p>The {@link #applySchema(SchemaRef) schema returned} by this call should 
 * be applied to both the header and body. If null is provided then 
 * implementations must initialise themselves with the original schema. 
 */
public interface SnapshotChanger {
    /**
     * Receives null to mean the original schema should be restored.
     */
    public void applySchema(SchemaRef schema);
}
