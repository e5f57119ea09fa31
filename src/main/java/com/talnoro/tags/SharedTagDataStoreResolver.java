package com.talnoro.tags;

import java.util.Map;

/**
 * The name map is a key with which the shared store is known, so equal maps should resolve to the
 * same shared store.
 */
public interface SharedTagDataStoreResolver {

    /**
     * @param name
     *            the key with which the shared tag data store is known.
     * @param initialValue
     *            the initial value used for the shared tag data store.
     * @return a shared TagDataStore
     */
    TagDataStore getSharedStore(Map<String, Object> name, TagDataStore initialValue);

}
