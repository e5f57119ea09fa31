/*
 * Converts field values to and from byte arrays. valueOf accepts a byte array as it is, turns a
 * Number into a one-byte array, or reads a hex string after removing whitespace. toString renders
 * byte arrays as hex, and equivalent compares array contents.
 */
package com.talnoro.type.spi;

import com.talnoro.type.Type;
import com.talnoro.type.TypeImplementation;
import com.talnoro.utils.GeneralUtils;

import java.text.ParseException;
import java.util.Arrays;

public class ByteArrayType extends TypeImplementation {
	
	public static final String OPAQUE_MARKER = "OPAQUE_MARKER__";
	/**
	 * Computed once, when the class loads, from the marker's bytes in the platform default
	 * charset, in the same hex form that toString produces.
	 */
	public static final String OPAQUE_MARKER_HEX = GeneralUtils.toHex(OPAQUE_MARKER.getBytes());

    public ByteArrayType() {
        super();
    }

    @Override
    public String toString(Object object) {
        if (object instanceof byte[]) {
            return GeneralUtils.toHex((byte[]) object);
        } else {
            return super.toString(object);
        }
    }

    @Override
    public boolean equivalent(Object object1, Object object2) {
        try {
            // A non-array argument makes the cast throw, so the method answers false; two nulls
            // cast without error and compare equal.
            return Arrays.equals((byte[])object1, (byte[])object2);
        } catch (ClassCastException exception) {
            return false;
        }
    }

    @Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
        if (object instanceof byte[]) {
            return object;
        } else if (object instanceof Number) {
            byte[] arr = new byte[1];
            // byteValue keeps only the low 8 bits and drops any fraction, so 300 becomes 44.
            arr[0] = ((Number) object).byteValue();
            return arr;
        } else if (object instanceof String) {
        	
            try {
            	String string = (String) object;
            	// Whitespace is removed before the length check, so "0A 1B" counts as four digits
            	// and gives two bytes.
            	string = string.replaceAll("\\s", "");	            		
            	// hex needs two digits per byte
                if (string.length() % 2 != 0)  {
                	throw new ParseException(INVALID_BYTEARRAY_STRING, 0);
                }
                return GeneralUtils.convertHexStringToBytes(string);
            } catch (NumberFormatException exception) {
                throw new ParseException(INVALID_BYTEARRAY_STRING, 0);
            }
        } else {
            throw new ParseException(INVALID_BYTEARRAY_STRING, 0);
        }
    }
}
