package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;

/**
 * Utility class with some XSDNode specific helper methods
 */
public class XSDTransformUtils {

	private XSDTransformUtils() {
	}

	public static boolean isRedefined(XSDTransformerContext context, QName qName, XSDType type) {
		// True when the locator holds a redefine chain for this name and type.
		if (context.getXsdNodeLocator().getRedefineChain(qName, type) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Get a node's greatest 'global' ancestor, this would be the child of the
	 * schema containing the node. This method will throw an exception if this
	 * node does not have a global context
	 * 
	 * @param node
	 * @return
	 */
	public static XSDNode getGlobalAncestor(XSDNode node) {
		// If no global ancestor exists, the walk passes the root and the next isGlobal call throws
		// NullPointerException.
		while (!node.isGlobal()) {
			node = (XSDNode) node.getParent();
		}
		return node;
	}

	public static QName getName(XSDTransformerContext context, XSDNode node) {
		return getQName(context, node, XSDAttributeNames.NAME);
	}

	public static QName getRef(XSDTransformerContext context, XSDNode node) {
		return getQName(context, node, XSDAttributeNames.REF);
	}

	public static QName getBase(XSDTransformerContext context, XSDNode node) {
		return getQName(context, node, XSDAttributeNames.BASE);
	}

	public static QName getType(XSDTransformerContext context, XSDNode node) {
		return getQName(context, node, XSDAttributeNames.TYPE);
	}

	private static QName getQName(XSDTransformerContext context, XSDNode node, QName attributeName) {
		// All four lookups above resolve the attribute through the context's node locator.
		return context.getXsdNodeLocator().getQName(attributeName, node);
	}

}
