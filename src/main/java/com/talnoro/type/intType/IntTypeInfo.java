/*
 * Provides the Integer type's icon path and a tip built on each call from Integer.MIN_VALUE and
 * Integer.MAX_VALUE, stating that fractional input is not rounded.
 */
package com.talnoro.type.intType;

import com.talnoro.type.DefaultTypeInfo;

public class IntTypeInfo extends DefaultTypeInfo {

	private static final String INT_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/integer.png";

	@Override
	protected String getIconString() {
		return IntTypeInfo.INT_ICON_STRING;
	}

	@Override
	public String getTip() {
		return "Integer fields can only contain numeric values in the range '" + Integer.MIN_VALUE + "' to '"
		+ Integer.MAX_VALUE
		+ "', eg '563'. Any floating point numbers will not be rounded to the nearest Integer value.";
	}
}
