/*
 * The float form of DoubleType: values are parsed and stepped at float precision and returned as
 * Float, and Number inputs beyond float magnitude are rejected.
 */
package com.talnoro.type.spi;

import com.talnoro.type.Type;

import java.text.ParseException;

public class FloatType extends DoubleType {

    @Override
    public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {
    	Double inc = new Double(incrementValue.toString());
    	int modifier = 1;
    	if (!positiveIncrement) {
    		modifier =-1;	
    	}
    	
    	double mod = Float.parseFloat(value.toString());
    	// The step is narrowed to float before it is added, so a step of 0.1 adds the float
    	// nearest 0.1; the sum is narrowed again when it is boxed.
    	mod+=(double)(modifier*inc.floatValue());
    	
    	return new Float(mod);
    
    }

	@Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
        if (object instanceof Float) {
            return object;
        } else if (object instanceof Number) {
            // A number outside the range, such as the Double 1e39, or NaN, which fails both
            // comparisons, drops through to the final ParseException.
            if (inFloatRange(object)) {
                return ((Number) object).floatValue();
            }
        } else if (object instanceof String) {
            try {
                String s = (String) object;
                Float floatObject = Float.valueOf(s.trim());
                if (floatObject.isInfinite()) {
                    throw new NumberFormatException();
                }
                return floatObject;
            } catch (NumberFormatException exception) {
                throw new ParseException(INVALID_FLOAT_STRING, 0);
            }
        }
        throw new ParseException(INVALID_FLOAT_STRING, 0);
    }

    private boolean inFloatRange(Object object) {
        // Only magnitude is checked: 1e-50 passes and floatValue turns it into 0.0f.
        if (((Number) object).doubleValue() >= -Float.MAX_VALUE && ((Number) object).doubleValue() <= Float.MAX_VALUE) {
            return true;
        }
        return false;
    }
}
