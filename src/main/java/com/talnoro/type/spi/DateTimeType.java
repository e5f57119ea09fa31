/*
 * Handles date-time values. valueOf accepts a Date, or a string in the standard format parsed
 * through FlexibleDateFormatter, and toString formats Dates the same way. incrementValue shifts a
 * date either by a number of seconds or by an ISO 8601 duration, trying the numeric form first.
 * isValidIncrementValue accepts the same two forms in the same order.
 */
package com.talnoro.type.spi;

import com.talnoro.type.Type;
import com.talnoro.type.TypeImplementation;
import com.talnoro.type.dateTimeType.ISO8601DurationParser;
import com.talnoro.utils.FlexibleDateFormatter;
import com.talnoro.utils.datetime.Duration;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateTimeType extends TypeImplementation {

	public DateTimeType() {
		super();
	}

	@Override
	public String toString(Object object) {
		try {
			// A null goes to the superclass; so does a non-Date, whose cast throws and is caught.
			if (object != null) {
				return FlexibleDateFormatter.formatDateTime((Date) object);
			}
		} catch (ClassCastException exception) {
		}
		return super.toString(object);
	}

	@Override
	public boolean isValidIncrementValue(Object incrementValue) {		
		boolean successfulParse = false;
		
		if (!successfulParse) {
			try {
				Float.parseFloat(incrementValue.toString());
				successfulParse = true;
			} catch (NumberFormatException ex) {
				
			}			
		}
		
		if (!successfulParse) {			
			ISO8601DurationParser parser = new ISO8601DurationParser();
			successfulParse = parser.validateISOFormattedString(incrementValue.toString());
		}
		
		return successfulParse;
	}
	
	@Override
	public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {
		
		int modifier = 1;
		if (!positiveIncrement) {
			modifier =-1;	
		}
		
		FlexibleDateFormatter formatter = new FlexibleDateFormatter();
		
		Date startDate = formatter.parseDateTimeString(value.toString());
		
		try {
			double floatValue = Double.parseDouble(incrementValue.toString());
			
			//current time value is in milliseconds
			long longValue = (long)(floatValue*1000);
			
			startDate.setTime(startDate.getTime()+(modifier*longValue));
			
		} catch (NumberFormatException ex) {
			//if it fails then go forward with the check whether it's an ISO 8601 format
			ISO8601DurationParser parser = new ISO8601DurationParser();
			Duration duration = parser.getDuration(incrementValue.toString());
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			
			// Each duration component is added with its own Calendar call and the same sign, so a
			// negative increment subtracts every field, from seconds up to years.
			cal.add(Calendar.SECOND, modifier*duration.getSecond());
			cal.add(Calendar.MINUTE, modifier*duration.getMinute());
						
			cal.add(Calendar.HOUR, modifier*duration.getHour());
			
			cal.add(Calendar.DAY_OF_YEAR, modifier*duration.getDay());
			cal.add(Calendar.WEEK_OF_YEAR, modifier*duration.getWeek());
			cal.add(Calendar.MONTH, modifier*duration.getMonth());
			cal.add(Calendar.YEAR, modifier*duration.getYear());
			
			// The calendar result is copied back into startDate, so both increment branches return
			// the same Date object.
			startDate.setTime(cal.getTime().getTime());			
		}
		
		return startDate;
		
		
	}

	@Override
	public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
		if (object instanceof Date) {
			return object;
		}

		if (object instanceof String) {
			try {
				return FlexibleDateFormatter.parseStandardToDateTime((String) object, true);
			} catch (ParseException exception) {
				throw new ParseException(INVALID_DATETIME_STRING, 0);
			}
		}
		throw new ParseException(INVALID_DATETIME_STRING, 0);
	}
}
