/*
 * Stand-in for the FieldChoice of the tool's extension SPI (com.ibm.rational.rit.spi.common.type),
 * which no registry serves: a group of fields of which a message holds one.
 */
package com.ibm.rational.rit.spi.common.type;

/**
 * Fields of a complex type that exclude each other.
 */
public interface FieldChoice {
}
