/*
 * Icon and hint for UnsignedLongType; the hint is also the ParseException message its validate
 * throws.
 */
package com.talnoro.type.longType;

import com.talnoro.type.DefaultTypeInfo;

public class UnsignedLongTypeInfo extends DefaultTypeInfo {

	private static final String UNSIGNED_LONG_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/longinteger.png";
	/**
	 * MIN_VALUE and MAX_VALUE are compile-time String constants, so they are inlined here and
	 * reading them does not initialise UnsignedLongType.
	 */
	private static final String INVALID_UNSIGNED_LONG_STRING = "UnsignedLong fields can only contain numeric values in the range '" + UnsignedLongType.MIN_VALUE + "' to '"+UnsignedLongType.MAX_VALUE+"', eg '12'. Any floating point numbers will be rounded to the nearest UnsignedLong value.";
	
	protected String getIconString() {
		return UNSIGNED_LONG_ICON_STRING;
	}

	public String getTip() {
		return INVALID_UNSIGNED_LONG_STRING;
	}
}
