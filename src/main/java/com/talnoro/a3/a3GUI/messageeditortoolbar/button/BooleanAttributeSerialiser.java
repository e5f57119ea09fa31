/*
 * Converts Boolean toolbar attribute values to and from text, so they can be stored as strings and
 * restored as Boolean objects.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarContextAttributeSerialiser;

final class BooleanAttributeSerialiser implements ToolbarContextAttributeSerialiser {

	@Override
	public String serialise(Object value) {
		if (value instanceof Boolean) {
			return Boolean.toString(((Boolean) value).booleanValue());
		}
		else {
			return null;
		}
	}

	@Override
	public Object deserialise(String value) {
		// Boolean.parseBoolean yields true only for "true" in any letter case, so null, which
		// serialise returns for non-Boolean values, comes back as false.
		return Boolean.parseBoolean(value);
	}

}
