/*
 * Maps network ids to shards, creating each one lazily. A thread that loses the putIfAbsent race
 * returns the winner's shard, so every session for one id shares a single ShardImpl.
 */
package com.talnoro.tags.shard;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class SharedRegistryImpl implements ShardRegistry{
	
	ConcurrentMap<String,Shard> shards = new ConcurrentHashMap<String, Shard>();

	@Override
	public ShardSession getSession( String id ) {	
		return new ShardSessionImpl(getOrCreate( id ));	
	}
	
	private Shard getOrCreate( String id ) {
			
		Shard shard = shards.get( id );
		
		if (shard == null ) {
			shard = new ShardImpl( id );
			
			Shard race = shards.putIfAbsent(id, shard);
			
			if ( race != null ) {
				return race;
			}
			
		}
		
		return shard;
		
	}

}
