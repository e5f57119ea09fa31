package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Provides convenience method to add/remove XSI attributes to/from an XML node and it's children.
 *
 */
public interface IXSIInclusion {

	/**
	 * Adds all of the known XSI attributes to the given node.
	 * @param node The node to add the attributes to.
	 * @param recurse If the children of the node should also be added to.
	 */
	void addAllXSIAttributes(MessageFieldNode node, boolean recurse);

	/**
	 * Removes all of the known XSI attributes from the given node.
	 * @param node The node to remove the XSI attributes from.
	 * @param recurse If the children of the node should also be removed from.
	 */
	void removeAllXSIAttributes(MessageFieldNode node, boolean recurse);

}
