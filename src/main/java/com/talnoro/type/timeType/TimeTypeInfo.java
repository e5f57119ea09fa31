/*
 * Supplies the time icon path and reuses ObjectValidator.INVALID_TIME_STRING as the hover tip
 * instead of its own literal.
 */
package com.talnoro.type.timeType;

import com.talnoro.a3.a3core.ObjectValidator;
import com.talnoro.type.DefaultTypeInfo;

public class TimeTypeInfo extends DefaultTypeInfo {
	private static final String TIME_ICON_STRING = "com/talnoro/a3/a3GUI/messageEditor/images/time.png";//$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.talnoro.type.DefaultTypeInfo#getIconString()
	 */
	@Override
	protected String getIconString() {
		return TIME_ICON_STRING;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.type.TypeInfo#getTip()
	 */
	@Override
	public String getTip() {
		return ObjectValidator.INVALID_TIME_STRING;
	}
}
