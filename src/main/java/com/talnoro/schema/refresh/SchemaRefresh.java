package com.talnoro.schema.refresh;

/**
 * An interface to indicate an object that publishes some refresh state.
 *
 */
public interface SchemaRefresh{
	/**
	 * @return the refresh state for metadata updates.
	 */
	GlobalRefreshState getRefreshState();
}
