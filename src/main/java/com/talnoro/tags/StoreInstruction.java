package com.talnoro.tags;

/**
 * Marker for values that carry an instruction rather than ordinary tag data.
 */
public interface StoreInstruction {
	
	
}
