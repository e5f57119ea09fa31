/*
 * Float field type built on DoubleType. The inherited constructor first sets the Double code and
 * name, and this constructor then replaces them; increments are done in float precision.
 */
package com.talnoro.type.floatType;

import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.doubleType.DoubleType;

public class FloatType extends DoubleType {

	private static final Type S_instance = new FloatType();

	protected FloatType() {
		setType(4);
		setName("Float");
	}

	public static Type getInstance() {
		return FloatType.S_instance;
	}

	@Override
	protected TypeInfo createTypeInfoInstance() {
		return new FloatTypeInfo();
	}

	@SuppressWarnings("boxing")
	@Override
	public Object incrementValue(Object value, Object incrementValue,
			boolean positiveIncrement) throws Exception {
		Double inc = new Double(incrementValue.toString());

		int modifier = 1;
		if (!positiveIncrement) {
			modifier = -1;
		}
		double mod = Float.parseFloat(value.toString());
		// Both operands are floats here, so value "1.5", increment "0.25" and positive give Float
		// 1.75.
		mod += modifier * inc.floatValue();
		return new Float(mod);
	}

}
