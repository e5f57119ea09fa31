package com.talnoro.tags.shard;

import com.talnoro.tags.TagDataStore;

public interface ShardSession {
	
	/**
	 * Detach all data stores from this session and allow them to be disposed.
	 * 
	 * DO NOT mistake for a general dispose as the stores remaining in use will not 
	 * be neutered. 
	 */
	public void dispose();
	
	/**
	 * A null networkId gives a store private to this session; otherwise the store is shared
	 * through the shard.
	 */
	public TagDataStore getStore( final Object networkId, final Object localId, final TagDataStore defaultStore );
	
}
