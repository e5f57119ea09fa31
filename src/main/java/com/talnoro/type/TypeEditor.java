package com.talnoro.type;

/**
 * Carries no methods, so any class can serve as an editor.
 */
public interface TypeEditor {
	// Marker interface for type editors.
}
