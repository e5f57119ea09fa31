/*
 * XML compile type, one of CompileTypeManager's four built-in registrations.
 */
package com.talnoro.a3.a3utils.compiletypes;

public class XMLCompileType implements ICompileType {
	public final static String TYPE_ID="text/xml";

	@Override
	public String getID() {
		return TYPE_ID;
	}
	
	@Override
	public String getName() {
		return "XML";
	}

	
}
