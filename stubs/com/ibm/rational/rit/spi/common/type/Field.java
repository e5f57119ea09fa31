/*
 * Stand-in for the Field of the tool's extension SPI (com.ibm.rational.rit.spi.common.type), which
 * no registry serves: a named field of a complex type.
 */
package com.ibm.rational.rit.spi.common.type;

/**
 * A field of a complex type.
 */
public interface Field {

    /**
     * @return the field's name
     */
    String getName();

    /**
     * @return the field's namespace, or null
     */
    String getNamespace();

    /**
     * @return the type of the field's value
     */
    Type getType();

    /**
     * @return the choice this field is one of, or null when it is not part of a choice
     */
    FieldChoice getChoice();
}
