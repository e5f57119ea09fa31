package com.talnoro.tags.user;

/**
 * How many of a data store's tags take part in its input or output interface mapping.
 */
public enum InterfaceMode {
	/**
	 * This means that no interface mapping is required for the data store
	 */
	NONE,
	/**
	 * This means that all tags within the tag data store provide the required interface mapping
	 */
	ALL,
	/**
	 * This means that only the tags specified by the data store will provide the required interface mapping
	 */
	SELECT
}
