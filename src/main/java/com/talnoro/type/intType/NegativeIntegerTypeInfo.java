/*
 * Provides the NegativeInteger type's icon path, which it shares with the other integer types, and
 * a fixed tip that NegativeIntegerType.validate also uses as its ParseException message.
 */
package com.talnoro.type.intType;

import com.talnoro.type.DefaultTypeInfo;

public class NegativeIntegerTypeInfo extends DefaultTypeInfo {

	private static final String N_INT_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/integer.png";
	/**
	 * Built once when the class loads, with the lower bound taken from Integer.MIN_VALUE.
	 */
	private static final String INVALID_N_INT_STRING = "NegativeInteger fields can only contain numeric values in the range '"
			+ Integer.MIN_VALUE + "' to '-1', eg '-12'. Any floating point numbers will be rounded to the nearest NegativeInteger value.";

	@Override
	protected String getIconString() {
		return NegativeIntegerTypeInfo.N_INT_ICON_STRING;
	}

	@Override
	public String getTip() {
		return NegativeIntegerTypeInfo.INVALID_N_INT_STRING;
	}
	
}
