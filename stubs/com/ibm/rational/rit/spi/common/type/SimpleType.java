/*
 * Stand-in for the SimpleType of the tool's extension SPI (com.ibm.rational.rit.spi.common.type),
 * which no registry serves: a type with a single value and no fields.
 */
package com.ibm.rational.rit.spi.common.type;

/**
 * A type with a single value.
 */
public interface SimpleType extends Type {
}
