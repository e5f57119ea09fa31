/*
 * Turns a schema source location into a display string.
 */
package com.talnoro.schema.factory;

/**
 * Encapsulates the concept of a user-friendly renderer for a schema source location.
 *
 */
public interface SchemaSourceLocationRenderer {
	
	String getRenderString(String location);
	
}
