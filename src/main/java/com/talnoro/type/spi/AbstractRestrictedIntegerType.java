package com.talnoro.type.spi;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.text.ParseException;

/**
 * Base class to represent Integers which are in restricted ranges.
 * Inherits from IntType, since it can only store integers.
 *
 */
public abstract class AbstractRestrictedIntegerType extends IntType {

	public abstract int getMin();
	
	public abstract int getMax();
	
	@Override
	public Object valueOf(Type type, Object object, boolean strict) throws ParseException {
		try {
			// Parses as a plain INT whatever type was asked for, so IntType always takes its int
			// path; a LONG or BYTE request would return other classes.
			object = super.valueOf(NativeTypes.INT.getInstance(),object,strict);
			Integer val = (Integer)object;
			if (val>=getMin() && val<=getMax())
				return val;
		} catch (ClassCastException ex) {
			// Do nothing
		} catch (ParseException ex) {
			//Do nothing
		}
		// Parse failures, non-Integer results and out-of-range values all end here, reported with
		// the tip of the requested type.
		throw new ParseException(type.getTypeInfo().getTip(),0);
	}

}
