/*
 * Gives the Date type its icon resource path and a tip that reuses ObjectValidator's shared
 * invalid-date message instead of text of its own.
 */
package com.talnoro.type.dateType;

import com.talnoro.a3.a3core.ObjectValidator;
import com.talnoro.type.DefaultTypeInfo;

public class DateTypeInfo extends DefaultTypeInfo {

	private static final String DATE_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/date.png";

	@Override
	protected String getIconString() {
		return DateTypeInfo.DATE_ICON_STRING;
	}

	@Override
	public String getTip() {
		return ObjectValidator.INVALID_DATE_STRING;
	}
}
