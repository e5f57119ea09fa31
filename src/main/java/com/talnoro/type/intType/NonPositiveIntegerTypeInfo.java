/*
 * Provides the NonPositiveInteger type's icon path, which it shares with the other integer types,
 * and a fixed tip that NonPositiveIntegerType.validate also uses as its ParseException message.
 */
package com.talnoro.type.intType;

import com.talnoro.type.DefaultTypeInfo;

public class NonPositiveIntegerTypeInfo extends DefaultTypeInfo {

	private static final String NP_INT_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/integer.png";
	/**
	 * Built once when the class loads, with the lower bound taken from Integer.MIN_VALUE.
	 */
	private static final String INVALID_NP_INT_STRING = "NonPositiveInteger fields can only contain numeric values in the range '"
			+ Integer.MIN_VALUE + "' to '0', eg '-12'. Any floating point numbers will be rounded to the nearest NonPositiveInteger value.";

	@Override
	protected String getIconString() {
		return NonPositiveIntegerTypeInfo.NP_INT_ICON_STRING;
	}

	@Override
	public String getTip() {
		return NonPositiveIntegerTypeInfo.INVALID_NP_INT_STRING;
	}
	
}
