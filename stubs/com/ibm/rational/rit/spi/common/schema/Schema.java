/*
 * Stand-in for the Schema of the tool's extension SPI (com.ibm.rational.rit.spi.common.schema),
 * which no registry serves: a schema seen through the SPI, with its roots and types.
 */
package com.ibm.rational.rit.spi.common.schema;

import com.ibm.rational.rit.spi.common.type.SimpleType;

/**
 * A schema: its roots and simple types.
 */
public interface Schema {

    /**
     * @return the ID under which the schema is registered
     */
    String getId();

    /**
     * @return the schema's display name, or null
     */
    String getName();

    /**
     * @param name the root's name (or ID)
     * @return the root, or null
     */
    Root getRoot(String name);

    /**
     * @param namespace the type's namespace, or null
     * @param name the type's local name
     * @return the simple type, or null
     */
    SimpleType getSimpleType(String namespace, String name);
}
