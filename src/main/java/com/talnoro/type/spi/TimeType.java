package com.talnoro.type.spi;

import com.talnoro.type.Type;
import com.talnoro.utils.FlexibleDateFormatter;

import java.text.ParseException;
import java.util.Date;

/**
 * Converts between time and String objects and Date objects.
 */

public class TimeType extends DateTimeType
{

    /**
     * Converts the object, which must be an java.util object representing time. 
     */
    @Override
    public String toString(Object object) {
        try {
            if (object != null) {
                // A non-Date value triggers the ClassCastException and falls through to the
                // superclass conversion. A null value goes there as well.
                return FlexibleDateFormatter.formatTime((Date)object);
            }
        }
        catch (ClassCastException ignored) {}

        // Not a date, so fall back to the default conversion.
        return super.toString(object);
    }
    
    /**
     * Converts the given object to the type of the implementation. The object must be a
     * java.util.Date or a String that can be parsed as a time.
     * @return The object in the form appropriate to the type
     */
    @Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {

        if (object instanceof Date){
            return object;
        }
        
        else if (object instanceof String) {
            try {
                // Any parse failure is reported with the generic time message instead of the
                // formatter's own message.
                return FlexibleDateFormatter.parseStandardToTime((String)object, true);
            }
            catch (ParseException pe) {
                throw new ParseException(INVALID_TIME_STRING, 0);
            }
        }
        else {
            throw new ParseException(INVALID_TIME_STRING, 0);
        }
    }
}
