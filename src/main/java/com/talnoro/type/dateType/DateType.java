/*
 * Formats Date values through FlexibleDateFormatter and defers everything else to DateTimeType.
 * One shared instance is reached through getInstance, and its tip and icon come from DateTypeInfo.
 */
package com.talnoro.type.dateType;

import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.dateTimeType.DateTimeType;
import com.talnoro.utils.FlexibleDateFormatter;

import java.util.Date;

public class DateType extends DateTimeType {

	private static final Type S_instance = new DateType();

	protected DateType() {
		super(9, "Date");
	}

	public static Type getInstance() {
		return DateType.S_instance;
	}

	@Override
	protected TypeInfo createTypeInfoInstance() {
		return new DateTypeInfo();
	}
	
	@Override
	public String toString(Object object) {
		try {
			// A null or non-Date object falls through to DateTimeType.toString. The
			// ClassCastException from the cast is swallowed so that this fallback is reached.
			if (object != null) {
				return FlexibleDateFormatter.formatDate((Date) object);
			}
		} catch (ClassCastException cce) {
			// do nothing
		}
		return super.toString(object);
	}
}
