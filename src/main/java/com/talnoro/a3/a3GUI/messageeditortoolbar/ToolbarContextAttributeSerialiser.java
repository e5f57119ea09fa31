package com.talnoro.a3.a3GUI.messageeditortoolbar;

/**
 * Converts a context attribute to and from the string form used by saveState and restoreState.
 */
public interface ToolbarContextAttributeSerialiser {

	/**
	 * Serialises the given value.
	 *
	 * @param value - the value to serialise.
	 * @return The string representation of the value.
	 */
	String serialise(Object value);

	/**
	 * Deserialises the given value.
	 *
	 * @param value - the string representation to deserialise.
	 * @return The deserialised object.
	 */
	Object deserialise(String value);

}
