/*
 * Pairs an ICompileType with the primitive type ID it handles. CompileTypeManager finds extension
 * instances through EXTENSION_POINT_ID and registers both values.
 */
package com.talnoro.a3.a3utils.compiletypes;

public class CompileTypePlugin {

	public static final String EXTENSION_POINT_ID = "fieldformats.compiletypes.plugin";
	
	private final ICompileType m_compileType;
	private final Integer m_primitiveTypeID;
	
	public CompileTypePlugin(ICompileType compileType, Integer primitiveTypeID) {
		m_compileType = compileType;
		m_primitiveTypeID = primitiveTypeID;
	}

	public ICompileType getCompileType() {
		return m_compileType;
	}

	public Integer getPrimitiveTypeID() {
		return m_primitiveTypeID;
	}
	
}
