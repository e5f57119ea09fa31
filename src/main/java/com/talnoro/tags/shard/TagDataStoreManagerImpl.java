/*
 * Keeps the first store supplied for each id, and later defaults are ignored. ConcurrentHashMap
 * rejects a null id or null store with NullPointerException.
 */
package com.talnoro.tags.shard;

import com.talnoro.tags.TagDataStore;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class TagDataStoreManagerImpl implements TagDataStoreManager {
	
	private final ConcurrentMap<Object,TagDataStore> stores = new ConcurrentHashMap<Object,TagDataStore>(); 
	
	@Override
	public void dispose() {	
		stores.clear();
	}
	
	@Override
	public TagDataStore getStore( Object id, TagDataStore defaultStore ) {		
		final TagDataStore existing = stores.putIfAbsent(id, defaultStore);
		return existing != null ? existing : defaultStore;
	}

}
