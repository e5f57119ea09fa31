package com.talnoro.type.spi;

import com.talnoro.type.Type;

import java.text.ParseException;

public class UI8Type extends IntType
{
	public static final String MAX_VALUE = "255";
	public static final String MIN_VALUE = "0";
	
	private static final Short MAX_UNSIGNED_BYTE = Short.valueOf(MAX_VALUE);

    /**
     * Validates the object as an unsigned 8-bit value and returns its trimmed string form.
     */
    @Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
    	try  {
    		String val = object.toString().trim();
    		// At most three characters are accepted, so parsing as a short cannot overflow. Values
    		// from 256 to 999 are then rejected by the comparison below.
    		if (val.length() > 0 && val.length() <= MAX_VALUE.length()) {
    	    	//throw an exception for any negative numbers
    	    	if( val.startsWith("-") ) {
    	    		throw new NumberFormatException("Unsigned types cannot contain negative values");
    	    	}
    			Short shortValue = Short.valueOf(val);
    			if( shortValue.shortValue() <= MAX_UNSIGNED_BYTE.shortValue() ) {
    				return val;
    			}
    		}
		} catch (NumberFormatException e) {
			// Throw the more general form of exception
		}
		// All failures are reported with the type's tip text.
		throw new ParseException(type.getTypeInfo().getTip(), 0);
    }
}
