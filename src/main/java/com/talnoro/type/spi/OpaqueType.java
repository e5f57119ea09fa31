package com.talnoro.type.spi;

/**
 * Lets a type supply its own equality and toString semantics, given an
 * implementation specific OpaqueTypeContext.
 */
public interface OpaqueType {

	/**
	 * Each value comes with its own context, and the two contexts may differ.
	 */
	boolean equivalent(Object object1, Object object2,
			OpaqueTypeContext context1, OpaqueTypeContext context2);

	String toString(Object object, OpaqueTypeContext context);

}
