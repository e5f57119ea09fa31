/*
 * Declares a two-way lookup between schema groups and string ids, resolving group references given
 * as URIs and building such URIs from groups.
 */
package com.talnoro.schema.version.model;

import java.net.URI;

interface SchemaGroupReferenceRegistry {
    public void add(SchemaGroup group, String reference);
    public void remove(SchemaGroup group);
    
    public SchemaGroup getSchemaGroup(URI reference);
    public SchemaGroup getDeletedSchemaGroup(URI reference);
    public URI getURI(SchemaGroup group);
}
