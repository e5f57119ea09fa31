/*
 * Stand-in for the ComplexType of the tool's extension SPI (com.ibm.rational.rit.spi.common.type),
 * which no registry serves: a type made of fields.
 */
package com.ibm.rational.rit.spi.common.type;

import java.util.List;

/**
 * A type made of named fields.
 */
public interface ComplexType extends Type {

    /**
     * @param namespace the field's namespace; null matches only fields without one
     * @param name the field's name
     * @return the first such field, or null
     */
    Field getField(String namespace, String name);

    /**
     * @return the fields in declaration order
     */
    List<Field> getFields();

    /**
     * @param property the property's name
     * @return the value of a property of the type, or null
     */
    String getProperty(String property);
}
