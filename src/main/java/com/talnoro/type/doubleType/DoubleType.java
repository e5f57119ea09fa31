/*
 * Double field type: it supplies DoubleTypeInfo and steps a numeric value up or down by an
 * increment, with both values parsed from their toString forms.
 */
package com.talnoro.type.doubleType;

import com.talnoro.type.DefaultType;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;

public class DoubleType extends DefaultType {

	private static final Type S_instance = new DoubleType();

	protected DoubleType() {
		super(5, "Double");
	}

	public static Type getInstance() {
		return DoubleType.S_instance;
	}

	@Override
	protected TypeInfo createTypeInfoInstance() {
		return new DoubleTypeInfo();
	}

	@SuppressWarnings("boxing")
	@Override
	public Object incrementValue(Object value, Object incrementValue,
			boolean positiveIncrement) throws Exception {
		// Text that cannot be parsed throws NumberFormatException out of the method.
		Double inc = new Double(incrementValue.toString());

		int modifier = 1;
		if (!positiveIncrement) {
			modifier = -1;
		}
		// The increment goes through doubleValue(), so an increment of 2.7 adds 2.7.
		double mod = Double.parseDouble(value.toString());
		// Example: value "1.5", increment "2" and positiveIncrement false give 1.5 - 2.0 = -0.5.
		mod += (double) modifier * inc.doubleValue();
		return new Double(mod);
	}

}
