/*
 * Stand-in for the Root of the tool's extension SPI (com.ibm.rational.rit.spi.common.schema),
 * which no registry serves: a named entry point of a schema, typed by one of its complex types.
 */
package com.ibm.rational.rit.spi.common.schema;

import com.ibm.rational.rit.spi.common.type.ComplexType;

/**
 * A root of a schema: a name under which a message of one complex type starts.
 */
public interface Root {

    /**
     * @return the root's name
     */
    String getName();

    /**
     * @return the type of the message that starts at this root
     */
    ComplexType getType();

    /**
     * @return the schema that holds this root
     */
    Schema getSchema();
}
