/*
 * Stand-in for the SchemaRegistryWithIds of the tool's SPI bridge
 * (com.ibm.rational.rit.spibridge.content), which no registry serves: the schemas that contributed
 * content may use, found by ID, by name or by schema type, and the built-in types.
 */
package com.ibm.rational.rit.spibridge.content;

import com.ibm.rational.rit.spi.common.schema.Schema;
import com.ibm.rational.rit.spi.common.type.Type;

import java.util.Set;

/**
 * The schemas known to the tool, by ID, name and schema type.
 */
public interface SchemaRegistryWithIds {

    /**
     * @param id a schema ID
     * @return the schema, or null
     */
    Schema getSchemaById(String id);

    /**
     * @param schemaType the schema type to look in
     * @param name the schema's display name
     * @return the schema, or null
     */
    Schema getSchemaByName(String schemaType, String name);

    /**
     * @param schemaType a schema type
     * @return the schemas of that type
     */
    Set<Schema> getSchemasByType(String schemaType);

    /**
     * @param namespace the type's namespace
     * @param name the type's local name
     * @return the type, or null
     */
    Type getType(String namespace, String name);
}
