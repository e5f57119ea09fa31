/*
 * Restricts date-time handling to dates alone: formatting and parsing use the date forms of
 * FlexibleDateFormatter, and increment logic comes unchanged from DateTimeType.
 */
package com.talnoro.type.spi;

import com.talnoro.type.Type;
import com.talnoro.utils.FlexibleDateFormatter;

import java.text.ParseException;
import java.util.Date;

public class DateType extends DateTimeType {

    @Override
    public String toString(Object object) {
        try {
            if (object != null) {
                return FlexibleDateFormatter.formatDate((Date) object);
            }
        } catch (ClassCastException exception) {
        }
        return super.toString(object);
    }
	
	@Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
        if (object instanceof Date) {
            return object;
        }

        if (object instanceof String) {
            try {
                // A parse failure is replaced with the date-specific message at offset 0, so the
                // offset of the original error is lost.
                return FlexibleDateFormatter.parseStandardToDate((String) object, true);
            } catch (ParseException exception) {
                throw new ParseException(INVALID_DATE_STRING, 0);
            }
        }
        throw new ParseException(INVALID_DATE_STRING, 0);
    }
}
