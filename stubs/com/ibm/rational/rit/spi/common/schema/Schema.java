/*
 * Stand-in for the Schema of the tool's extension SPI (com.ibm.rational.rit.spi.common.schema),
 * which no registry serves: a schema seen through the SPI, with its roots and types.
 */
package com.ibm.rational.rit.spi.common.schema;

import com.ibm.rational.rit.spi.common.type.ComplexType;
import com.ibm.rational.rit.spi.common.type.SimpleType;

import java.util.Collection;

/**
 * A schema: its roots, complex types and simple types.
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
     * @return the schema type (the kind of source it was read from), or null
     */
    String getType();

    /**
     * @return the name of whatever provides the schema
     */
    String getProvider();

    /**
     * @param key the property's name
     * @return the value of a schema property, or null
     */
    String getProperty(String key);

    /**
     * @return the schema's roots
     */
    Collection<Root> getRoots();

    /**
     * @param name the root's name (or ID)
     * @return the root, or null
     */
    Root getRoot(String name);

    /**
     * @return the schema's complex types
     */
    Collection<ComplexType> getComplexTypes();

    /**
     * @param namespace the type's namespace, or null
     * @param name the type's local name
     * @return the complex type, or null
     */
    ComplexType getComplexType(String namespace, String name);

    /**
     * @param namespace the type's namespace, or null
     * @param name the type's local name
     * @return the simple type, or null
     */
    SimpleType getSimpleType(String namespace, String name);
}
