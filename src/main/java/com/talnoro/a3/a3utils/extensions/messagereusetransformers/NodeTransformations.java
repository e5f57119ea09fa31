/*
 * Supplies ready-made NodeTransformation implementations: constants that clear, remove or leave a
 * node, plus classes for fixed-value and regular-expression replacement. ClearValue reuses
 * ReplaceValue with a null replacement, so clearing and replacing share one write path.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;

public final class NodeTransformations {

	/**
	 * These instances hold no state, so every caller can share them.
	 */
	public static final NodeTransformation CLEAR_NODE = new ClearValue();

	public static final NodeTransformation REMOVE_NODE = new RemoveNode();

	public static final NodeTransformation KEEP_NODE = new KeepNode();

	private static class ClearValue extends ReplaceValue {
		ClearValue() {
			super(null);
		}

		@Override
		public String getType() {
			return GHMessages.NodeTransformations_0;
		}
	}

	private static class RemoveNode implements NodeTransformation {
		@Override
		public void transform(MessageFieldNode node) {
			node.remove();
		}

		@Override
		public String getType() {
			return GHMessages.NodeTransformations_1;
		}
	}

	/**
	 * Inherits a null type label from AbstractNodeTransformation.
	 */
	private static class KeepNode extends AbstractNodeTransformation {

		@Override
		public void transform(MessageFieldNode node) {
			// do nothing
		}
	}

	/**
	 * Replaces a node's contents with a specified value
	 */
	public static class ReplaceValue implements NodeTransformation {
		private final String replacementString;

		/**
		 * Writes both value and expression using the node's current type, so the type itself is
		 * kept.
		 */
		protected static void setValue(MessageFieldNode node, String value) {
			node.setValue(value, node.getType());
			node.setExpression(value, node.getType());
		}

		public ReplaceValue(String replacementString) {
			this.replacementString = replacementString;
		}

		@Override
		public void transform(MessageFieldNode node) {
			setValue(node, replacementString);
		}

		@Override
		public String getType() {
			return GHMessages.NodeTransformations_2;
		}
	}

	/**
	 * Performs a regexp transform on a node's contents
	 */
	public static class RegexReplace implements NodeTransformation {

		private final String regex;
		private final String replacement;
		private final String type;
		public RegexReplace(String regex, String replacement, String type){
			this.regex = regex;
			this.replacement = replacement;
			this.type = type;
		}
		@Override
		public void transform(MessageFieldNode node) {
			// Works on the expression text rather than the value, and leaves a node with no
			// expression unchanged. For example, regex "\\d" with replacement "#" turns "a1b2"
			// into "a#b#", and both expression and value become that string.
			String nodeContents = node.getExpression();

			if(nodeContents != null) {
				// String.replaceAll treats $ and \ in the replacement as group references and
				// escapes.
				String replaced = nodeContents.replaceAll(regex, replacement);
				node.setExpression(replaced, node.getType());
				node.setValue(replaced, node.getType());
			}
		}
		@Override
		public String getType() {
			return type;
		}

	}

	public static abstract class AbstractNodeTransformation implements NodeTransformation {

		@Override
		public String getType() {
			return null;
		}
	}
}
