package com.talnoro.a3.a3utils.compiletypes;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.Type;

public class CompileTypeUtils {

	/**
	 * Returns -1 when the node has neither a core type nor a regular type.
	 */
	public final static int getPrimitiveType(MessageFieldNode node) {
		Type nodeType = getNodeType(node);
		if (nodeType==null) return -1;
		return nodeType.getType();
	}

	/**
	 * If the node has a core type then that type is returned, otherwise the
	 * regular type is returned
	 * 
	 * @param node
	 * @return The <code>Type</code> for the node
	 */
	public static Type getNodeType(MessageFieldNode node) {
		Type nodeType = null;
		if (node.getCoreType() == null) {
			nodeType = node.getType();
		} else {
			nodeType = node.getCoreType();
		}

		return nodeType;
	}

	/**
	 * Determines the primitive type for the given node and then returns the
	 * associated runtime compile type. This compile type has no provision for
	 * differentiating between complex types and primitives.
	 * 
	 * @param node
	 *            The message node to get the primitive and associated compile
	 *            type for
	 * @return The compile type for the given node
	 */
	public final static ICompileType getCompileType(MessageFieldNode node) {
		int primitiveTypeID = getPrimitiveType(node);
		ICompileType compileType = CompileTypeManager.getInstance().getCompileTypeMapping(primitiveTypeID);
		return compileType;
	}
	

	
}
