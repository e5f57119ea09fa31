package com.talnoro.schema;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Map;

/**
 * Factory class for the original node schema property.
 */
public class OriginalNodeSchemaPropertyFactory {

    /** The name/key for the original node schema property. */
    public static final String SCHEMA_PROPERTY_ORIGINAL_NODE = "originalNode";

    /**
     * Private to prevent instantiation.
     */
    private OriginalNodeSchemaPropertyFactory() {}

    /**
     * Adds the original node as a property to the given schema properties.
     *
     * @param properties
     *            the properties to add the node to (cannot be <code>null</code>).
     * @param node
     *            the node to add.
     */
    public static void add(Map<String, SchemaProperty> properties, MessageFieldNode node) {
        // The node is cloned so later edits to the caller's node do not change the stored
        // property, and the reverse.
        SchemaProperty nodeProp = new SchemaProperty(SCHEMA_PROPERTY_ORIGINAL_NODE, node.cloneNode());

        // Any existing original node property under the same key is replaced.
        properties.put(SCHEMA_PROPERTY_ORIGINAL_NODE, nodeProp);
    }
}
