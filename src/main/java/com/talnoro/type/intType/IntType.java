/*
 * Integer field type with one shared instance. It removes the Schema and XPath actions and
 * increments by whole steps; the subclasses in this package inherit both rules.
 */
package com.talnoro.type.intType;

import com.talnoro.type.DefaultType;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;

public class IntType extends DefaultType {

	private static final Type S_instance = new IntType();

	protected IntType() {
		super(2, "Integer");
	}

	public static Type getInstance() {
		return IntType.S_instance;
	}

	@Override
	protected TypeInfo createTypeInfoInstance() {
		return new IntTypeInfo();
	}

	@Override
	public boolean isActionSupportted(String actionName) {
		// True only when the parent supports the action and it is neither "Schema" nor "XPath".
		if (super.isActionSupportted(actionName)) {
			if (actionName.equals("Schema") || actionName.equals("XPath")) {
				return false;
			}
			return true;
		}
		return false;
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
		int mod = Integer.parseInt(value.toString());
		// longValue drops the fraction, and the compound assignment narrows the sum back to int;
		// value "5", increment "2.7" and positive give 7.
		mod += modifier * inc.longValue();
		return new Integer(mod);
	}

}
