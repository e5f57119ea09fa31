package com.talnoro.type.spi;

/**
 * Represents an integer with a max value of the maximum integer and min value of 0
 *
 */
public class NonNegativeIntegerType extends AbstractRestrictedIntegerType {

	/**
	 * Both bounds are inclusive, so 0 is accepted and -1 rejected.
	 */
	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = Integer.MAX_VALUE;
	
	@Override
	public int getMin() {
		return MIN_VALUE;
	}

	@Override
	public int getMax() {
		return MAX_VALUE;
	}

}
