/*
 * Supplies the date-time icon path, and takes its tip from ObjectValidator's shared invalid
 * date-time message.
 */
package com.talnoro.type.dateTimeType;

import com.talnoro.a3.a3core.ObjectValidator;
import com.talnoro.type.DefaultTypeInfo;

public class DateTimeTypeInfo extends DefaultTypeInfo {
	private static final String DATETIME_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/datetime.png";
	
	protected String getIconString() {
		return DATETIME_ICON_STRING;
	 }
	
	public String getTip() {
		return ObjectValidator.INVALID_DATETIME_STRING;
	 }
}
