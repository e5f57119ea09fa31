/*
 * A contract for an inclusive range of repeat indices that can push its index into the context's
 * tags; RepeatingElementRecord implements it with a fixed range.
 */
package com.talnoro.a3.a3utils.repeating;

/**
 * An updater for repeating data that has support for updating the context tag values when 
 *  they are changed in the processing context. If the maximum or minimum index is unknown it is
 *  marked as -1
 */
public interface RepeatingDataUpdater {
	/**
	 * RepeatingElementUtils passes an upper bound equal to this value to make every list tag's
	 * size set the last row.
	 */
	static final int MAX_UNKNOWN = -1;
	/**
	 * 
	 *  @return the maximum bounds of the repeating data update
	 */
	int getMaxRepeatingDataIndex();
	
	/**
	 * @return the minimum bounds of the repeating data update 
	 */
	int getMinRepeatingDataIndex();
	
	
	/**
	 * When called the update will update all tags related to this updater.
	 */
	void updateTags();


}
