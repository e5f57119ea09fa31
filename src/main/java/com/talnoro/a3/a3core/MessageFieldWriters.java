/*
 * Single shared writer that unwraps a node's value and stores it with type conversion through
 * MessageField.setValue.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;

public enum MessageFieldWriters implements MessageFieldWriter{
	INSTANCE;

	@Override
	public void setValue(MessageField messageField, MessageFieldNode node) {
		Object value = node.getValue();
		// Follows a chain of nested nodes until it reaches a value that is not a node; the type
		// still comes from the outer node.
		while (value instanceof MessageFieldNode) {
			value = ((MessageFieldNode) value).getValue();
		}

		MessageField.setValue(messageField, value, node.getType());
	}
}
