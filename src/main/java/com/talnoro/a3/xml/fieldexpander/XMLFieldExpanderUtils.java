/*
 * Static helpers for XML field expansion. One switches a string between escaped and unescaped
 * character references. The others pick out attribute and namespace-declaration children of a
 * MessageFieldNode by meta type and name. isAttribute is the shared test that getAttributes and
 * isNamespaceDeclaration build on.
 */
package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.utils.xml.XMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class XMLFieldExpanderUtils {

	/**
	 * Replaces those characters that are invalid in HTML with the appropriate
	 * characters references if the string does not appear to already contain
	 * them; otherwise unescapes the existing references.
	 * 
	 * @param value
	 *            The value to escape.
	 * @return The value with all the appropriate HTML characters references.
	 */
	public static String replaceHTMLCharacterEntities(final String value) {
		// The presence of "&lt;" alone decides the direction. "a &lt; b" is unescaped, while "a <
		// b & c" is escaped. value must not be null.
		if(value.indexOf("&lt;") != -1) { //$NON-NLS-1$
			// if the string already appears to contain some character
			// references, try to unescape it.
			return XMLUtils.unescapeXML(value);
		} else {
			return XMLUtils.escapeXML(value, false, true);
		}
	}
	
	
	public static List<MessageFieldNode> getAttributes(MessageFieldNode node) {

		if (node == null) {

			// A null node gives an immutable empty list. Otherwise the result is a new mutable
			// list of attribute children, kept in child order.
			return Collections.emptyList();

		}

		List<MessageFieldNode> atts = new ArrayList<MessageFieldNode>();

		List<MessageFieldNode> children = node.getChildren();

		for (MessageFieldNode child : children) {

			if (isAttribute(child))
				atts.add(child);

		}

		return atts;

	}

	public static boolean isAttribute(MessageFieldNode node) {

		// A node counts as an attribute only when its meta type is exactly "xml.Attribute",
		// matched case-sensitively; a null node is never one.
		if (node != null && "xml.Attribute".equals(node.getMetaType())) { //$NON-NLS-1$

			return true;

		}

		return false;

	}

	/**
	 * <p>
	 * Determines whether the given node is an XML namespace declaration.
	 * </p>
	 * <p>
	 * As we know, typically namespace declarations look like this:-
	 * 
	 * <pre>
	 * xmlns:prefix="uri"
	 * </pre>
	 * 
	 * For example:-
	 * 
	 * <pre>
	 * xmlns:ns1="urn:example:post"
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param node
	 *            The node to test.
	 * @return True if the node is an XML namespace declaration. If the node is
	 *         null, this returns false.
	 */
	public static boolean isNamespaceDeclaration(final MessageFieldNode node) {

		final String nodeName = node != null ? node.getName() : null;
		
		// This is a prefix test on the name of an attribute node. It matches both the default
		// "xmlns" and prefixed forms like "xmlns:ns1", and any other name starting with those five
		// letters.
		if (isAttribute(node) && StringUtils.isNotEmpty(nodeName) && nodeName.startsWith("xmlns")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
}
