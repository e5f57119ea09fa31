/*
 * Stand-in for the SchemaRegistryWithIds of the tool's SPI bridge
 * (com.ibm.rational.rit.spibridge.content), which no registry serves: the schemas that contributed
 * content may use, found by ID, by name or by schema type, and the built-in types.
 */
package com.ibm.rational.rit.spibridge.content;

import com.ibm.rational.rit.spi.common.type.Type;

/**
 * The schemas known to the tool and their types.
 */
public interface SchemaRegistryWithIds {

    /**
     * @param namespace the type's namespace
     * @param name the type's local name
     * @return the type, or null
     */
    Type getType(String namespace, String name);
}
