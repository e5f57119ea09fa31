/*
 * Provides the UnsignedInt type's icon path and a tip built once from UnsignedIntType's MIN_VALUE
 * and MAX_VALUE strings; UnsignedIntType.validate uses the tip as its ParseException message.
 */
package com.talnoro.type.intType;

import com.talnoro.type.DefaultTypeInfo;

public class UnsignedIntTypeInfo extends DefaultTypeInfo {

	private static final String UNSIGNED_INT_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/integer.png";
	/**
	 * The bounds are compile-time constant strings, so building this text does not depend on
	 * UnsignedIntType being initialized.
	 */
	private static final String INVALID_UNSIGNED_INT_STRING = "UnsignedInt fields can only contain numeric values in the range '"
		+ UnsignedIntType.MIN_VALUE + "' to '" + UnsignedIntType.MAX_VALUE
		+ "', eg '12'. Any floating point numbers will be rounded to the nearest UnsignedInt value.";

	@Override
	protected String getIconString() {
		return UnsignedIntTypeInfo.UNSIGNED_INT_ICON_STRING;
	}

	@Override
	public String getTip() {
		return UnsignedIntTypeInfo.INVALID_UNSIGNED_INT_STRING;
	}
}
