/*
 * Singleton short type, code 1, reusing IntType but incrementing in short.
 */
package com.talnoro.type.shortType;

import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.intType.IntType;

public class ShortType extends IntType {

	private static final Type S_instance = new ShortType();


	protected ShortType() {
		setType(1);
		setName("Short");
	}
	
	public static Type getInstance() {
		return S_instance;
	}
	
	protected TypeInfo createTypeInfoInstance() {
		return new ShortTypeInfo();	
	}

	public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {
		Double inc = new Double(incrementValue.toString());
		int modifier = 1;
		if (!positiveIncrement) {
			modifier = -1;
		}
		
		short mod = Short.parseShort(value.toString());
		
		// count with longs to handle overflow/wrap-around
		mod += (short) (modifier*inc.longValue()); 			
		
		return new Short(mod);
	}

}
