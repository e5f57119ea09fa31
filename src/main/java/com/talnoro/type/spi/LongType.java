/*
 * Increments long values: the step is cut to a whole number, and the sum wraps on overflow without
 * any error.
 */
package com.talnoro.type.spi;

public class LongType extends IntType {

    @Override
    public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {
    	Double inc = new Double(incrementValue.toString());
    	int modifier = 1;
    	if (!positiveIncrement) {
    		modifier =-1;	
    	}
    	    	
    	long mod = Long.parseLong(value.toString());
    	mod+=modifier*inc.longValue();
    	    	
    	return new Long(mod);    
    
    
    }

}
