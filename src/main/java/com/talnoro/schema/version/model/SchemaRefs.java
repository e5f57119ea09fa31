/*
 * Turns a schema name into a SchemaRef by asking a SchemaProvider which source holds the schema,
 * then pairing that source's id with the name. The node and tree-context overloads look up the
 * provider in a HeterogeneousContainer and pass on to the provider overload.
 */
package com.talnoro.schema.version.model;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.utils.HeterogeneousContainer;

public class SchemaRefs {
    private SchemaRefs() { }
    
    public static SchemaRef resolve(SchemaProvider schemaProvider, String schemaName) {
        if (schemaProvider == null) {
            throw new NullPointerException("schemaProvider can not be null");
        }
        if (schemaName == null) {
            throw new NullPointerException("schemaName can not be null");
        }
        // The source's ID becomes the SchemaSourceRef, so schemas from the same source get equal
        // source refs.
        SchemaSource source = schemaProvider.getSourceBySchema(schemaName);
        SchemaSourceRef sourceRef = SchemaSourceRefFactory.valueOf(source.getID());
        return SchemaRefFactory.valueOf(sourceRef, schemaName);
    }
    
    public static SchemaRef resolve(MessageFieldNode node) {
        if (node == null) {
            throw new NullPointerException("node can not be null");
        }
        // Uses the node's tree context and schema name, so this can return null as the overload
        // below does.
        return resolve(node.getTreeContext(), node.getSchemaName());
    }
    
    public static SchemaRef resolve(HeterogeneousContainer treeContext, String schemaName) {
        SchemaProvider provider = treeContext.getIfPresent(SchemaProvider.class);
        // A missing provider or schema name yields null rather than an exception, unlike the
        // provider overload, which throws on null.
        if (provider != null && schemaName != null) {
            return resolve(provider, schemaName);
        }
        return null;
    }
}
