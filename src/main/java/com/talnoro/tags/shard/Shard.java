package com.talnoro.tags.shard;

import com.talnoro.tags.TagDataStore;

/**
 * A pool of tag stores which can be connected to by multiple clients.
 */
interface Shard {
	
	/**
	 * Disconnect from the shard - removes all references associated with the session data
	 * 
	 * @param data A session associated with a client.
	 */
	public void disconnect( ShardSessionData data );


	/**
	 * Gets a tag store which is uniquely identified by the two supplied identifiers.
	 * <p>
	 * If a store already exists for these identifiers that store is returned,
	 * otherwise the provided default is stored and returned.
	 * 
	 * @see TagDataStoreManager#getStore(Object, TagDataStore)
	 *
	 * @param data  A session associated with a client.
	 * @param sharedId The globally unique id of the store to be returned
	 * @param localId The locally unique id of the store to be returned
	 * @param defaultStore The default store to be returned
	 * @return the store identified by the id tuple (global,local)
	 */
	public TagDataStore connect( final ShardSessionData data, final Object sharedId, final Object localId, final TagDataStore defaultStore );
}
