/*
 * Describes a plug-in's schema support: the ids of its message formatter and schema source, and
 * the schema types it accepts.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.schema.SchemaType;

public interface MessageSchema {
	/**
	 * 
	 * @return Interface to identify the message formatter.
	 */
	String getMessageFormatterID();
	
	/**
	 * 
	 * @return Interface to identify the schema source.
	 */
	String getSchemaSourceID();
	
	/**
	 * @return The schema types supported by this plug in type.
	 */
	SchemaType [] getSupportedSchemaTypes();
}
