/*
 * Callback that writes previously captured tag values into a destination store.
 */
package com.talnoro.tags;

public interface TagSnapshotRestore {
	void restore(TagDataStore destination);
}
