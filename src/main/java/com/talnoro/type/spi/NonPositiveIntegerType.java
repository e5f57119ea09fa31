package com.talnoro.type.spi;

/**
 * Represents an integer with a max value of 0 and a min value of the minimum integer
 *
 */
public class NonPositiveIntegerType extends AbstractRestrictedIntegerType {

	public static final int MIN_VALUE = Integer.MIN_VALUE;
	/**
	 * Both bounds are inclusive, so 0 is accepted and 1 rejected.
	 */
	public static final int MAX_VALUE = 0;
	
	@Override
	public int getMin() {
		return MIN_VALUE;
	}

	@Override
	public int getMax() {
		return MAX_VALUE;
	}

}
