/*
 * Strategy that copies the value and type of a MessageFieldNode into a MessageField.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;

public interface MessageFieldWriter {
	/**
	 * This sets the values on the message field.
	 * @param messageField the message field to set.
	 * @param node to get the value from.
	 */
	public void setValue(MessageField messageField, MessageFieldNode node);
}
