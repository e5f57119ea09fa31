/*
 * Provides the PositiveInteger type's icon path, which it shares with the other integer types, and
 * a fixed tip that PositiveIntegerType.validate also uses as its ParseException message.
 */
package com.talnoro.type.intType;

import com.talnoro.type.DefaultTypeInfo;

public class PositiveIntegerTypeInfo extends DefaultTypeInfo {

	private static final String P_INT_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/integer.png";
	/**
	 * Built once when the class loads, with the upper bound taken from Integer.MAX_VALUE.
	 */
	private static final String INVALID_P_INT_STRING = "PositiveInteger fields can only contain numeric values in the range '1' to '"
			+ Integer.MAX_VALUE + "', eg '12'. Any floating point numbers will be rounded to the nearest PositiveInteger value.";

	@Override
	protected String getIconString() {
		return PositiveIntegerTypeInfo.P_INT_ICON_STRING;
	}

	@Override
	public String getTip() {
		return PositiveIntegerTypeInfo.INVALID_P_INT_STRING;
	}
	
}
