/*
 * Stand-in for the Type of the tool's extension SPI (com.ibm.rational.rit.spi.common.type), which
 * no registry serves: a named type of a schema, either complex or simple.
 */
package com.ibm.rational.rit.spi.common.type;

import com.ibm.rational.rit.spi.common.schema.Schema;

/**
 * A type of a schema: complex (with fields) or simple.
 */
public interface Type {

    /**
     * @return the type's local name, or null
     */
    String getName();

    /**
     * @return the type's namespace, or null
     */
    String getNamespace();

    /**
     * @return the schema that holds the type
     */
    Schema getSchema();

    /**
     * @return true for a complex type
     */
    boolean isComplex();

    /**
     * @return this type as a complex type
     * @throws IllegalStateException if it is not one
     */
    ComplexType asComplexType();

    /**
     * @return true for a simple type
     */
    boolean isSimple();

    /**
     * @return this type as a simple type
     * @throws IllegalStateException if it is not one
     */
    SimpleType asSimpleType();
}
