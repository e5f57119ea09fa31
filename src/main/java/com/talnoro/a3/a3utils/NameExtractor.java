/*
 * Derives a name for a MessageFieldNode from its first child, or else from its expression, and
 * falls back to "root" when neither gives one.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.stringparser.XPath2StringParser;

import java.text.ParseException;

/**
 * Generic class to retrieve the name of a node.
 */
public final class NameExtractor {
	private final MessageFieldNode m_referenceNode;

	public NameExtractor(MessageFieldNode referenceNode) {
		this.m_referenceNode = referenceNode;
	}

	public String extractName() {
		String name = null;
		
		// Only the first child's name is used, and the expression is never consulted when the node
		// has children.
		if (m_referenceNode.getChildCount() > 0) {
			name = m_referenceNode.getChild(0).getName();
		} else if (m_referenceNode.getExpression() != null) {
			String val = m_referenceNode.getExpression().toString();
			
			// take the name of the element the expression refers to
			XPath2StringParser parser = new XPath2StringParser(val);
			try {
				name = parser.parse("*/name()", 1)
						.getAsStringOrElse("");
			} catch (ParseException e) {
				// bury
			}
		}
		
		if (name == null) {
			name = "root";
		}
		return name;
	}
}
