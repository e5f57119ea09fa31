/*
 * Increments byte values: the step is cut to a whole number, and the sum wraps on overflow, so 127
 * plus 1 gives -128.
 */
package com.talnoro.type.spi;

public class ByteType extends IntType {


    @Override
    public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {
    	
    	Double inc = new Double(incrementValue.toString());
    	int modifier = 1;
    	if (!positiveIncrement) {
    		modifier =-1;	
    	}
    	    	
    	byte mod = Byte.parseByte(value.toString());
    	mod+=(byte)(modifier*inc.longValue());
    	    	
    	return new Byte(mod);
    }
	
}
