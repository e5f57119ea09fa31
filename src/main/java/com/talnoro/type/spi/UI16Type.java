package com.talnoro.type.spi;

import com.talnoro.type.Type;

import java.text.ParseException;

public class UI16Type extends ShortType
{
	public static final String MAX_VALUE = "65535";
	public static final String MIN_VALUE = "0";
	
	private static final Integer MAX_UNSIGNED_SHORT = new Integer(MAX_VALUE);

    /**
     * Validates the object as an unsigned 16-bit value and returns its trimmed string form.
     */
    @Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
    	try  {
    		String val = object.toString().trim();
    		// The length check stops values longer than "65535" before parsing. The original
    		// trimmed text is returned, not a normalised number.
    		if (val.length() > 0 && val.length() <= MAX_VALUE.length()) {
    	    	//throw an exception for any negative numbers
    	    	if( val.startsWith("-") ) {
    	    		throw new NumberFormatException("Unsigned types cannot contain negative values");
    	    	}
    			// Integer parsing accepts a leading '+', so "+123" passes and is returned with the
    			// sign.
    			Integer intValue = new Integer(val);
    			if( intValue.intValue() <= MAX_UNSIGNED_SHORT.intValue() ) {
    				return val;
    			}
    		}
		} catch (NumberFormatException e) {
			// Throw the more general form of exception
		}
		// All failures are reported with the type's tip text. This includes empty or too long
		// input and values that are not numbers or are over the maximum.
		throw new ParseException(type.getTypeInfo().getTip(), 0);
    }
}
