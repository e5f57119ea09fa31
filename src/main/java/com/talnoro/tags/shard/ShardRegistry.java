package com.talnoro.tags.shard;

/**
 * A library of shared tag stores, categorized by a network id.
 * 
 */
public interface ShardRegistry {
	
	/**
	 * A new session is returned on each call; sessions with the same id share one Shard.
	 */
	public ShardSession getSession( String id );
}
