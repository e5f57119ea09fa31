/*
 * Singleton byte type built on IntType; the constructor resets the code to 0 and the name to
 * "Byte" after the parent constructor runs.
 */
package com.talnoro.type.byteType;

import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.type.intType.IntType;

public class ByteType extends IntType{

	private static final Type S_instance = new ByteType();

	protected ByteType(){
		super();
		setType(0);
		setName("Byte");
	}
	public static Type getInstance(){
		return S_instance;
	}
	
	protected TypeInfo createTypeInfoInstance() {
		return new ByteTypeInfo();
	}
	
	public Object incrementValue(Object value, Object increment, boolean positive) throws Exception{
		Double inc = new Double(increment.toString());
		int modifier = 1;
		if(!positive){
			modifier = -1;
		}
		byte o = Byte.parseByte((value).toString());                             
		// longValue drops any fraction of the increment, and the sum is narrowed to byte, so it
		// wraps: 127 plus 1 gives -128, and 1.9 adds 1.
		o += (byte)(modifier * inc.longValue()); 
		return new Byte(o);
	}
}
