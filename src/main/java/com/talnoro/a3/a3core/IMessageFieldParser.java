/*
 * Declares two ways to turn a raw value, or the value held by a MessageFieldNode, into a typed
 * MessageField.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.Type;

public interface IMessageFieldParser {
	public MessageField parseObjectToField(Object value, Type type, MessageField toField);
	public MessageField parseObjectToField(MessageFieldNode value, Type type, MessageField toField);
}
