/*
 * Singleton long type, code 3, reusing IntType but incrementing in long arithmetic.
 */
package com.talnoro.type.longType;

import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.intType.IntType;

public class LongType extends IntType {

	private static final Type S_instance = new LongType();
	
	protected LongType() {
		setType(3);
		setName("Long");
	}
	
	public static Type getInstance() {
		return S_instance;
	}
	
	protected TypeInfo createTypeInfoInstance() {
		return new LongTypeInfo();	
	}

	public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {
		// The increment is parsed as a double and truncated by longValue, so "2.9" adds 2; value
		// must parse as a long or parseLong throws.
		Double inc = new Double(incrementValue.toString());
		int modifier = 1;
		if (!positiveIncrement) {
			modifier = -1;
		}
		
		long mod = Long.parseLong(value.toString());
		mod += (modifier*inc.longValue()); 
		return new Long(mod);
	}

}
