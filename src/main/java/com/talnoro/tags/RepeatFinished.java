package com.talnoro.tags;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Store instruction marking the end of a repeat. Its size is the number of
 * entries skipped; every element is null.
 */
public final class RepeatFinished extends AbstractList<Object> implements RandomAccess, StoreInstruction {
	/**
	 * Negative values would make size() negative, which breaks the List contract.
	 */
	private int skipping;
	
	public RepeatFinished(final int skipping) {
		super();
		this.skipping = skipping;
	}

	@Override
	public String toString() {
		return new StringBuilder("RepeatFinished [skipping=").append(skipping).append("]").toString();
	}

	/**
	 * Every index returns null, including ones outside 0..size-1.
	 */
	@Override
	public Object get(int index) {
		return null;
	}

	@Override
	public int size() {
		return skipping;
	}
	
}
