package com.talnoro.type.shortType;

import com.talnoro.a3.a3core.ObjectValidator;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;

import java.text.ParseException;

public class UnsignedShortType extends ShortType {
    
    public static final String UNSIGNED_SHORT_STRING = "UnsignedShort";
    public static final String MAX_VALUE = "65535";
    public static final String MIN_VALUE = "0";
    private static final Integer MAX_UNSIGNED_SHORT = new Integer(MAX_VALUE);
    private static final Type S_instance = new UnsignedShortType();

    private UnsignedShortType() {
        setType(26);
        setName(UNSIGNED_SHORT_STRING);
    }
    
	public static Type getInstance() {
		return S_instance;
	}
    
    protected TypeInfo createTypeInfoInstance() {
        return new UnsignedShortTypeInfo();
    }

    /**
     * @return String representing the validated object,
     *         or null if passed-in object is null or empty
     *         and ObjectValidator is set to Accept Empty Strings
     */
    public Object validate(Object object) throws ParseException {
        Object retObj = null;
        if (object != null) {
            if (!ObjectValidator.getValidator().isAcceptEmptyStrings() || object.toString().length() != 0) {
                try {
                    String val = object.toString().trim();
                    // must be greater than zero but less or equal to max value length to be worth examining further
                    if (val.length() > 0 && val.length() <= MAX_VALUE.length() && !val.startsWith("-")) {
                        Integer intValue = new Integer(val); 
                        if (intValue.intValue() <= MAX_UNSIGNED_SHORT.intValue()) {
                            // The trimmed string is returned rather than an Integer, so callers
                            // receive text.
                            retObj = val;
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
        return retObj;
    }
}
