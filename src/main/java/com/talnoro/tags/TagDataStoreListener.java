package com.talnoro.tags;

/**
 * A listener for {@link TagDataStore} change events.
 * @see TagDataStoreEvent, TagDataStore
 */
public interface TagDataStoreListener {
    /**
     * Invoked when the TagDataStore changes.
     */
    void tagDataChanged(TagDataStoreEvent e);
}
