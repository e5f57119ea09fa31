/*
 * Parses and increments double values. valueOf accepts any Number, or a numeric string after
 * trimming. Strings that overflow to infinity are rejected.
 */
package com.talnoro.type.spi;

import com.talnoro.type.Type;
import com.talnoro.type.TypeImplementation;

import java.text.ParseException;

public class DoubleType extends TypeImplementation {

    @Override
    public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {
    	Double inc = new Double(incrementValue.toString());
    	int modifier = 1;
    	if (!positiveIncrement) {
    		modifier =-1;	
    	}
    	double mod = Double.parseDouble(value.toString());
    	// Both value and step are read from their string forms, so either can be given as text,
    	// such as "2.5".
    	mod+=(double)modifier*inc.doubleValue();
    	    	
    	return new Double(mod);
    }
    
	@Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
        if (object instanceof Double) {
            return object;
        } else if (object instanceof Number) {
            // Other Number types widen through doubleValue, so a Long above 2^53 is rounded.
            return ((Number) object).doubleValue();
        } else if (object instanceof String) {
            try {
                String s = (String) object;
                Double doubleObject = Double.valueOf(s.trim());
                // "1e400" parses to Infinity and ends as a ParseException; the string "NaN" is not
                // infinite and is returned.
                if (doubleObject.isInfinite()) {
                    throw new NumberFormatException();
                }
                return doubleObject;
            } catch (NumberFormatException exception) {
                throw new ParseException(INVALID_DOUBLE_STRING, 0);
            }
        } else {
            throw new ParseException(INVALID_DOUBLE_STRING, 0);
        }
    }
}
