/*
 * Icon path and fixed hint for ShortType; the hint states the short range -32768 to 32767 as a
 * literal.
 */
package com.talnoro.type.shortType;

import com.talnoro.type.DefaultTypeInfo;

public class ShortTypeInfo extends DefaultTypeInfo {

	private static final String SHORT_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/shortinteger.png";

	protected String getIconString() {
		return SHORT_ICON_STRING;
	}

	public String getTip() {
		return "Short fields can only contain numeric values in the range '-32768' to '32767', eg '12'. Any floating point numbers will not be rounded to the nearest Short value.";
	}
}
