/*
 * Converts input to one of four integer widths, chosen by the code of the Type passed to valueOf:
 * int, long (with BigInteger as a fallback), byte and short. Each converter accepts its own boxed
 * type as it is. Other Numbers pass only when they hold a whole value in range, and strings are
 * read after trimming. Every other case ends in a ParseException that carries the message for that
 * width. incrementValue here works on int values; ByteType and LongType override it.
 */
package com.talnoro.type.spi;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeImplementation;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;

public class IntType extends TypeImplementation {


	@Override
	public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {
    	Double inc = new Double(incrementValue.toString());
    	int modifier = 1;
    	if (!positiveIncrement) {
    		modifier =-1;	
    	}
    	    	
    	int mod = Integer.parseInt(value.toString());
    	// The step is cut to a long and the sum is worked out in long, then cast to int, so it
    	// wraps: 2147483647 plus 1 gives -2147483648.
    	mod= (int)(mod+(modifier*inc.longValue()));
    	    	
    	return new Integer(mod);
    }
	
    private static Integer toInteger(Object object, boolean strict) throws ParseException {
        if (object instanceof Integer) {
            return (Integer) object;
        } else if (object instanceof Number && isNotFloatingPoint((Number) object)) {
            // Whole numbers outside the int range also fall through to the final ParseException.
            if (inIntRange((Number) object)) {
                return ((Number) object).intValue();
            }
        } else if (object instanceof String) {
            try {
                // In strict mode only integer text is taken, so "3.0" fails. Otherwise the text is
                // read as a double and rounded half up: "2.5" gives 3, "-2.5" gives -2, and "1e3"
                // gives 1000.
                if (strict) {
                    return Integer.valueOf(((String) object).trim());
                } else {
                    String s = (String) object;
                    long roundedLong = Math.round(Double.valueOf(s.trim()).doubleValue());
                    if (inIntRange(roundedLong)) {
                        return Long.valueOf(roundedLong).intValue();
                    }
                }
            } catch (NumberFormatException exception) {
                throw new ParseException(INVALID_INTEGER_STRING, 0);
            }
        }
        throw new ParseException(INVALID_INTEGER_STRING, 0);
    }

    private static boolean inIntRange(Number object) {
        // The bounds are checked on doubleValue; a BigInteger too large for a double becomes
        // Infinity and fails.
        if (object.doubleValue() >= Integer.MIN_VALUE && object.doubleValue() <= Integer.MAX_VALUE) {
            return true;
        }
        return false;
    }

    private static Long toLong(Object object) throws ParseException {
        if (object instanceof Long) {
            return (Long) object;
        } else if (object instanceof Number && isNotFloatingPoint((Number) object)) {
            // We need to be careful with BigIntegers; there are some values, such as
            // "999999999999999999991" that will parse fine but which aren't exactly
            // representable as Longs. Throwing a ParseException should be ok here
            // as parsing as BigInteger should work.
            if (object instanceof BigInteger) {
                // longValue keeps only the low 64 bits of a BigInteger, so the decimal text is
                // compared to catch values outside the long range.
                if (!(Long.valueOf(((BigInteger)object).longValue()).toString().equals(object.toString()))) {
                    throw new ParseException(INVALID_LONG_STRING, 0);
                }
            } else if (object instanceof Float || object instanceof Double || object instanceof BigDecimal) {
                // new BigDecimal(double) is exact, and longValue clamps, so a Double of 1e19
                // compares against 9223372036854775807 and throws.
                BigDecimal exact = object instanceof BigDecimal ? (BigDecimal) object : new BigDecimal(((Number) object).doubleValue());
                if (exact.compareTo(BigDecimal.valueOf(((Number) object).longValue())) != 0) {
                    throw new ParseException(INVALID_LONG_STRING, 0);
                }
            }
            return ((Number) object).longValue();
        } else if (object instanceof String) {
            try {
                String s = (String) object;
                // Only integer text inside the long range parses here; anything else throws, and
                // valueOf then tries BigInteger.
                return Long.valueOf(s.trim());
            } catch (NumberFormatException exception) {
                throw new ParseException(INVALID_LONG_STRING, 0);
            }
        } else {
            throw new ParseException(INVALID_LONG_STRING, 0);
        }
    }

    @Override
    public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
        int typeCode = type.getType();

        if (typeCode == NativeTypes.INT.getType()) {
            return toInteger(object, strict);
        }
        if (typeCode == NativeTypes.LONG.getType()) {
            try {
                // When toLong fails, BigInteger is tried, but it takes only strings and
                // BigIntegers. "99999999999999999999" becomes a BigInteger, while a Double of 1e19
                // still fails with the long message.
                return toLong(object);
            } catch (ParseException exc) {
                return toBigInteger(object);
            }
        }
        if (typeCode == NativeTypes.BYTE.getType()) {
            return toByte(object);
        }
        if (typeCode == NativeTypes.SHORT.getType()) {
            return toShort(object);
        }

        // Reached for any type code other than int, long, byte or short.
        throw new ParseException("The specified field type was unrecognised.", 0);
    }

    private Object toBigInteger(Object object) throws ParseException {
        if (object instanceof String) {
            try {
                String s = (String) object;
                // Only whole-number text is accepted, so "1.0" fails with the long message.
                return new BigInteger(s.trim());
            } catch (NumberFormatException exception) {
                throw new ParseException(INVALID_LONG_STRING, 0);
            }
        } else if (object instanceof BigInteger) {
            return object;
        } else {
            throw new ParseException(INVALID_LONG_STRING, 0);
        }
    }

    private static Byte toByte(Object object) throws ParseException {
        if (object instanceof Byte) {
            return (Byte) object;
        } else if (object instanceof Number && isNotFloatingPoint((Number) object)) {
            // Values outside -128..127, such as 200, fall through to the final ParseException.
            if (inByteRange((Number) object)) {
                return ((Number) object).byteValue();
            }
        } else if (object instanceof String) {
            try {
                String s = (String) object;
                // Byte.valueOf accepts only integer text, so "1.0" fails even though its value is
                // in range.
                return Byte.valueOf(s.trim());
            } catch (NumberFormatException exception) {
                throw new ParseException(INVALID_BYTE_STRING, 0);
            }
        }
        throw new ParseException(INVALID_BYTE_STRING, 0);
    }

    private static boolean inByteRange(Number object) {
        if (object.doubleValue() >= Byte.MIN_VALUE && object.doubleValue() <= Byte.MAX_VALUE) {
            return true;
        }
        return false;
    }

    private static Short toShort(Object object) throws ParseException {
        if (object instanceof Short) {
            return (Short) object;
        } else if (object instanceof Number && isNotFloatingPoint((Number) object)) {
            if (inShortRange((Number) object)) {
                return ((Number) object).shortValue();
            }
        } else if (object instanceof String) {
            try {
                String s = (String) object;
                // As with bytes, only integer text in -32768..32767 is accepted.
                return Short.valueOf(s.trim());
            } catch (NumberFormatException exception) {
                throw new ParseException(INVALID_SHORT_STRING, 0);
            }
        }
        throw new ParseException(INVALID_SHORT_STRING, 0);
    }

    private static boolean inShortRange(Number object) {
        if (object.doubleValue() >= Short.MIN_VALUE && object.doubleValue() <= Short.MAX_VALUE) {
            return true;
        }
        return false;
    }

    private static boolean isNotFloatingPoint(Number object) {
        // Integer kinds always pass. Float, Double and BigDecimal pass only when finite and whole
        // (x equals rint(x)), so 2.0 passes but 2.5, NaN and Infinity do not.
        if (object instanceof Float || object instanceof Double || object instanceof BigDecimal) {
            double x = object.doubleValue();
            if (Double.isNaN(x) || Double.isInfinite(x) || x != Math.rint(x)) {
                return false;
            }
        }

        return true;
    }

}
