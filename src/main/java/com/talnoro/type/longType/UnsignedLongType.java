/*
 * Unsigned 64-bit type, code 24, built on LongType; validate accepts only non-negative integer
 * strings up to MAX_VALUE, comparing with BigInteger since that bound exceeds a long, and reports
 * every rejection with the UnsignedLongTypeInfo tip.
 */
package com.talnoro.type.longType;

import com.talnoro.a3.a3core.ObjectValidator;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;

import java.math.BigInteger;
import java.text.ParseException;

public class UnsignedLongType extends LongType {

    public static final String UNSIGNED_LONG_STRING = "UnsignedLong";
    public static final String MAX_VALUE = "18446744073709551615";
    public static final String MIN_VALUE = "0";
    private static final BigInteger BI_MAX_VALUE = new BigInteger(MAX_VALUE);
    private static final Type S_instance = new UnsignedLongType();

    private UnsignedLongType() {
        setType(24);
        setName(UNSIGNED_LONG_STRING);
    }
    
	public static Type getInstance() {
		return S_instance;
	}
    
    protected TypeInfo createTypeInfoInstance() {
        return new UnsignedLongTypeInfo();	
    }

    /**
     * Returns the trimmed string rather than a number, and null for null input or for an empty
     * string when empty strings are accepted; a string of only spaces trims to nothing and is
     * rejected.
     */
    public Object validate(Object object) throws ParseException {
        Object returnObj = null;
        if (object != null) {
            if (!ObjectValidator.getValidator().isAcceptEmptyStrings() || object.toString().length() != 0) {
                try {
                    String val = object.toString().trim();
                    // must be greater than zero but less or equal to max value length to be worth examining further
                    if (val.length() > 0 && val.length() <= MAX_VALUE.length() && !val.startsWith("-")) {
                        BigInteger bi = new BigInteger(val);
                        // max returns the larger operand, so equality means bi <= bound;
                        // "18446744073709551616" passes the 20-digit length test but max returns
                        // it, so it is rejected.
                        BigInteger max = bi.max(BI_MAX_VALUE);
                        if (max.equals(BI_MAX_VALUE)) {
                            returnObj = val;
                        } else {
                            throw new ParseException(getTypeInfo().getTip(), 0);
                        }
                    } else {
                        throw new ParseException(getTypeInfo().getTip(), 0);
                    }
                } catch (NumberFormatException nfe) {
                    throw new ParseException(getTypeInfo().getTip(), 0);
                }
            }
        }
        return returnObj;
    }
}
