package com.talnoro.a3.a3GUI;

/**
 * Interface to determine if message field nodes should be automatically expanded.
 */
public interface MessageExpansionLevel {

	/**
	 * @return the depth to which to expand the message editor.
	 */
	int getDepth();
}
