package com.talnoro.type.spi;

import com.talnoro.type.Type;

import java.math.BigInteger;
import java.text.ParseException;

public class UI64Type extends LongType
{
	public static final String MAX_VALUE = "18446744073709551615";
	public static final String MIN_VALUE = "0";

	private static final BigInteger BI_MAX_VALUE = new BigInteger(MAX_VALUE);


    /**
     * Validates the object as an unsigned 64-bit value and returns its trimmed string form.
     */
    @Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
    	try  {
    		String val = object.toString().trim();
    		// At most 20 characters are accepted, the length of 2^64-1. BigInteger is used because
    		// values above Long.MAX_VALUE are valid here.
    		if (val.length() > 0 && val.length() <= MAX_VALUE.length()) {
    	    	//throw an exception for any negative numbers
    	    	if( val.startsWith("-") ) {
    	    		throw new NumberFormatException("Unsigned types cannot contain negative values");
    	    	}
    	    	//get the BigInteger
    	    	BigInteger bi = new BigInteger(val);

    	    	//ensure its <= max positive unsigned bigInteger.
    	    	BigInteger max = bi.max(BI_MAX_VALUE);

    	    	if( max.equals(BI_MAX_VALUE) ) {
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
