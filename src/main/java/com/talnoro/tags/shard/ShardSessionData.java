package com.talnoro.tags.shard;

import java.util.Set;

interface ShardSessionData {
	
	/**
	 * Indicate that the shard is now in use
	 * 
	 * @param shard - a unique identifier for this shard 
	 * @return true - this is the first reference for this data
	 */
	public boolean addRef( Object shard );
	
	/**
	 * Clears all references.
	 * 
	 * @return previous references
	 */
	public Set<Object> removeAllRefs();
	
}
