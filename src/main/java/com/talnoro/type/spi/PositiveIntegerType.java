package com.talnoro.type.spi;

/**
 * Represents an integer with a max value of the maximum integer and min value of 1
 *
 */
public class PositiveIntegerType extends AbstractRestrictedIntegerType {

	/**
	 * Both bounds are inclusive, so 1 is accepted and 0 rejected.
	 */
	public static final int MIN_VALUE = 1;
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
