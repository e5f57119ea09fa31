package com.talnoro.type.spi;

import com.talnoro.type.Type;

import java.text.ParseException;

public class UI32Type extends IntType
{
	public static final String MAX_VALUE = "4294967295";
	public static final String MIN_VALUE = "0";
	
	private static final Long MAX_UNSIGNED_INT = new Long(MAX_VALUE);

	
    /**
     * Validates the object as an unsigned 32-bit value and returns its trimmed string form.
     */
    @Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
    	try  {
    		String val = object.toString().trim();
    		// At most 10 digits are accepted, so parsing as a long cannot overflow. The upper
    		// bound is then 4294967295.
    		if (val.length() > 0 && val.length() <= MAX_VALUE.length()) {
    	    	//throw an exception for any negative numbers
    	    	if( val.startsWith("-") ) {
    	    		throw new NumberFormatException("Unsigned types cannot contain negative values");
    	    	}
    			Long longValue = new Long(val);
    			// Long values are unboxed here and compared numerically.
    			if( longValue <= MAX_UNSIGNED_INT ) {
    				return val;
    			}
    		}
		} catch (NumberFormatException e) {
			// Throw the more general form of exception
		}
		throw new ParseException(type.getTypeInfo().getTip(), 0);
    }
}
