package com.talnoro.tags.shard;

import com.talnoro.tags.TagDataStore;

/**
 * A map of id to TagDataStore.
 */
interface TagDataStoreManager {
	
	public void dispose();
	
	/**
	 * Returns the existing store for the id, or stores and returns defaultStore.
	 */
	public TagDataStore getStore( Object id, TagDataStore defaultStore );
	
}
