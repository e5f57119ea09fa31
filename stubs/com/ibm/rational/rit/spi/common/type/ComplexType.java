/*
 * Stand-in for the ComplexType of the tool's extension SPI (com.ibm.rational.rit.spi.common.type),
 * which no registry serves: a type made of fields.
 */
package com.ibm.rational.rit.spi.common.type;

/**
 * A type made of named fields.
 */
public interface ComplexType extends Type {
}
