/*
 * Converts raw values into typed MessageField content through one shared instance. The node
 * overload unwraps nested nodes down to a plain value and then takes the validating path. That
 * path parses the value through the Type, keeping the raw value if parsing fails.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;

import java.text.ParseException;

public class MessageFieldParser implements IMessageFieldParser {

	private static MessageFieldParser INSTANCE = new MessageFieldParser();

	public static MessageFieldParser getMessageFieldParser() {
		return MessageFieldParser.INSTANCE;
	}

	private MessageFieldParser() {

	}

	@Override
	public MessageField parseObjectToField(final Object value, final Type type, final MessageField toField) {
		return parseObjectToField(value, type, toField, true);
	}

	/**
	 * With validateValue false, the value is stored under the type without being parsed.
	 */
	public MessageField parseObjectToField(final Object value, final Type type, final MessageField toField, final boolean validateValue) {

		// An empty string becomes a null value for every type except STRING, so "" for an integer
		// field is stored as null rather than failing to parse.
		if( "".equals(value) && type.getType() != NativeTypes.STRING.getType() ) {
			toField.setValue(null, type.getType());
		} else {
			if (validateValue) {
				try {
					Object parsedValue = type.valueOf(value);
					toField.setValue(parsedValue, type.getType());
				} catch (ParseException e) {
					toField.setValue(value);
				}
			} else {
				toField.setValue(value, type.getType());
			}

		}
		// Only non-native types leave their name as the meta type; native ones clear it to null.
		toField.setMetaType( !TypeManager.INSTANCE.isNativeType(type) ? type.getName() : null );
		return toField;
	}


	@Override
	public MessageField parseObjectToField(final MessageFieldNode object, final Type type, final MessageField toField) {
		Object o = object.getValue();
		// A node's value can itself be a node, so the loop follows the chain until it reaches a
		// plain value.
		while (o instanceof MessageFieldNode) {
			o = ((MessageFieldNode) o).getValue();
		}

		return parseObjectToField(o, type, toField);
	}

}
