package com.talnoro.type.spi;

/**
 * Context passed into OpaqueType type methods
 *
 */
public interface OpaqueTypeContext {

}
