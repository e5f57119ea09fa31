/*
 * Compile type for raw byte arrays, registered by CompileTypeManager under its ID.
 */
package com.talnoro.a3.a3utils.compiletypes;

public class ByteArrayCompileType implements ICompileType {
	public final static String TYPE_ID="byte[]";

	@Override
	public String getID() {
		return TYPE_ID;
	}
	
	@Override
	public String getName() {
		return "Byte Array";
	}

	
}
