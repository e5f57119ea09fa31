/*
 * Provides the NonNegativeInteger type's icon path, which it shares with the other integer types,
 * and a fixed tip that NonNegativeIntegerType.validate also uses as its ParseException message.
 */
package com.talnoro.type.intType;

import com.talnoro.type.DefaultTypeInfo;

public class NonNegativeIntegerTypeInfo extends DefaultTypeInfo {

	private static final String NN_INT_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/integer.png";
	/**
	 * Built once when the class loads, with the upper bound taken from Integer.MAX_VALUE.
	 */
	private static final String INVALID_NN_INT_STRING = "NonNegativeInteger fields can only contain numeric values in the range '0' to '"
			+ Integer.MAX_VALUE + "', eg '12'. Any floating point numbers will be rounded to the nearest NonNegativeInteger value.";

	@Override
	protected String getIconString() {
		return NonNegativeIntegerTypeInfo.NN_INT_ICON_STRING;
	}

	@Override
	public String getTip() {
		return NonNegativeIntegerTypeInfo.INVALID_NN_INT_STRING;
	}
	
}
