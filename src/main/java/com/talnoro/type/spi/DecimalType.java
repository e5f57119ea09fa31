/*
 * Represents arbitrary-precision decimals as BigDecimal, registered as an alias of the native
 * double type named "Decimal". valueOf turns input into BigDecimal, and incrementValue adds in
 * BigDecimal arithmetic. toString prints plain notation without an exponent, and equivalent
 * compares by numeric value.
 */
package com.talnoro.type.spi;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeImplementation;

import java.math.BigDecimal;
import java.text.ParseException;

public class DecimalType extends TypeImplementation {
	public final static Type INSTANCE = NativeTypes.DOUBLE.createAlias("Decimal", new DecimalType());

	@Override
	public String toString(Object object) {		
		if (object instanceof BigDecimal) {
			BigDecimal bd = (BigDecimal) object;
			return bd.toPlainString();
		} else if (object instanceof Double) {
			double d = (Double) object;
			// Zero, including -0.0, prints as "0" rather than the "0.0" that BigDecimal.valueOf
			// would give.
			if(d == 0) {
				return "0";
			}
			// NaN and the infinities have no BigDecimal form; BigDecimal.valueOf would throw
			// NumberFormatException for them.
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return Double.toString(d);
			}
			// valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its exact binary
			// expansion, and 1e10 prints as "10000000000".
			BigDecimal doubleDecimal = BigDecimal.valueOf(d);
			return doubleDecimal.toPlainString();
		} else if(object instanceof String ) {
			try {
				return (new BigDecimal((String)object)).toPlainString();
			} catch (NumberFormatException e) {
				// fall through
			}
		}
		// Oh well, not aDouble, not a BigDecimal, not a parsable String. No idea what it is. Best shot: super.
		return super.toString(object);
	}

	@Override
	public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {
		BigDecimal inc;
		if (incrementValue instanceof BigDecimal) {
			inc = (BigDecimal) incrementValue;
		} else if (incrementValue instanceof Double) {
			// A Double step keeps its shortest decimal form, so adding 0.1 adds exactly 0.1.
			inc = BigDecimal.valueOf(((Double) incrementValue).doubleValue());
		} else {
			inc = new BigDecimal(incrementValue.toString());
		}
		if(!positiveIncrement) {
			inc = inc.negate();
		}

		BigDecimal v;
		if (value instanceof BigDecimal) {
			v = (BigDecimal) value;
		} else if (value instanceof Double) {
			v = BigDecimal.valueOf(((Double) value).doubleValue());
		} else {
			v = new BigDecimal(value.toString());
		}

		// The sum keeps the larger scale of the two operands: 1.50 plus 1 gives 2.50.
		BigDecimal result = v.add(inc);
		return result;
	}

	@Override
	public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
		if (object instanceof BigDecimal) {
			return object;
		}

		if (object instanceof Number) {
			// Other Number types pass through doubleValue, so a Long above 2^53 can lose its
			// lowest digits, e.g. 9007199254740993 becomes 9007199254740992.
			return BigDecimal.valueOf(((Number) object).doubleValue());
		}

		if (object instanceof String) {
			String s = (String) object;
			// Any string containing an exponent letter is rejected, such as "1E3", even though the
			// BigDecimal constructor would accept it.
			if (s.toUpperCase().contains("E")) {
				throw new ParseException(GHMessages.DecimalType_invalidValue, 0);
			}
			try {
				return new BigDecimal(s);
			} catch (NumberFormatException exception) {
				throw new ParseException(GHMessages.DecimalType_invalidValue, 0);
			}
		}
		throw new ParseException(GHMessages.DecimalType_invalidValue, 0);
	}
	
	@Override
	public boolean equivalent(Object object1, Object object2) {
		if (object1 == object2) return true;
		// compareTo ignores scale, so 2.0 and 2.00 are equivalent here; a pair that is not two
		// BigDecimals is left to the superclass.
		if (object1 instanceof BigDecimal && object2 instanceof BigDecimal) {
			if (((BigDecimal) object1).compareTo((BigDecimal) object2) == 0) {
				return true;
			}
		} else {
			return super.equivalent(object1, object2);
		}
		return false;
	}
	
}
