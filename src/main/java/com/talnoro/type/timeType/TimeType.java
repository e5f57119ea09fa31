/*
 * Singleton date-time type with code 10 and name Time. It renders Date values through
 * FlexibleDateFormatter.formatTime and takes its icon and tip from TimeTypeInfo.
 */
package com.talnoro.type.timeType;

import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.dateTimeType.DateTimeType;
import com.talnoro.utils.FlexibleDateFormatter;

import java.util.Date;

public class TimeType extends DateTimeType {
	private static final Type S_instance = new TimeType();

	public static Type getInstance() {
		return S_instance;
	}

	protected TimeType() {
		super(10, "Time");
	} 

	@Override
	protected TypeInfo createTypeInfoInstance() {
		return new TimeTypeInfo();
	}

	@Override
	public String toString(Object dateObj) {
		// A non-Date value throws ClassCastException, which is swallowed. That value then falls
		// through, like null, to the parent's formatting.
		try {
			if (dateObj != null) {
				return FlexibleDateFormatter.formatTime((Date)dateObj);
			} 
		} catch (ClassCastException ccex) {
		}

		return super.toString(dateObj);
	}
}
