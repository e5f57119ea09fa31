/*
 * Checked exception for failures while reading Java classes into a schema, carrying a message and
 * an optional cause.
 */
package com.talnoro.a3.javaobject.utils;

public class JavaObjectParseException extends Exception {
	
	public JavaObjectParseException(String msg) {
		super(msg);
	}
	
	public JavaObjectParseException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
