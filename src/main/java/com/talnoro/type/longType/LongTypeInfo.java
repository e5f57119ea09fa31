/*
 * Icon path and input hint for LongType; the hint's range is built from Long.MIN_VALUE and
 * Long.MAX_VALUE on each getTip call.
 */
package com.talnoro.type.longType;

import com.talnoro.type.DefaultTypeInfo;

public class LongTypeInfo extends DefaultTypeInfo {

	private static final String LONG_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/longinteger.png";

	protected String getIconString() {
		return LONG_ICON_STRING;
	}

	public String getTip() {
		return "Long fields can only contain numeric values in the range '"+Long.MIN_VALUE+"' to '"+Long.MAX_VALUE+"', eg '563'. Any floating point numbers will not be rounded to the nearest Long value.";
	}
}
