package com.talnoro.rule;

/**
 * Implemented by sources that can report whether rule lookup is possible.
 */
public interface RuleMatchable {

	/**
	 *
	 * @return true if the thing is such that rule lookup is possible.
	 */
	public boolean isMatchable();
}
