package com.talnoro.type.spi;

/**
 * Represents an integer with a max value of -1 and min value of the minimum integer
 *
 */
public class NegativeIntegerType extends AbstractRestrictedIntegerType {

	public static final int MIN_VALUE = Integer.MIN_VALUE;
	/**
	 * Both bounds are inclusive, so -1 is accepted and 0 rejected.
	 */
	public static final int MAX_VALUE = -1;
	
	@Override
	public int getMin() {
		return MIN_VALUE;
	}

	@Override
	public int getMax() {
		return MAX_VALUE;
	}

}
