/*
 * Provides the Double type's icon path and a tip whose range comes from Double.MAX_VALUE, negated
 * for the lower bound; the tip string is rebuilt on each getTip call.
 */
package com.talnoro.type.doubleType;

import com.talnoro.type.DefaultTypeInfo;

public class DoubleTypeInfo extends DefaultTypeInfo {

	private static final String DOUBLE_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/double.png";

	@Override
	protected String getIconString() {
		return DoubleTypeInfo.DOUBLE_ICON_STRING;
	}
	
	@Override
	public String getTip() {
		return "Double fields can only contain numeric values in the range '" + (-Double.MAX_VALUE)+"' to '" + Double.MAX_VALUE+"', eg '4.53', '6'.";
	}
}
