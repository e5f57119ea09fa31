/*
 * Provides the Float type's icon path and a tip, built on each call, covering -Float.MAX_VALUE to
 * Float.MAX_VALUE.
 */
package com.talnoro.type.floatType;

import com.talnoro.type.DefaultTypeInfo;

public class FloatTypeInfo extends DefaultTypeInfo {

	private static final String FLOAT_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/float.png";

	@Override
	protected String getIconString() {
		return FloatTypeInfo.FLOAT_ICON_STRING;
	}

	@Override
	public String getTip() {
		return "Float fields can only contain numeric values in the range '" + (-Float.MAX_VALUE)+"' to '" + Float.MAX_VALUE+"', eg '4.53', '6'.";
	}

}
