/*
 * Keeps one reference-counted manager of tag stores for each shared id, and several sessions share
 * it. connect creates the entry on first use with a count of 1, or raises the count when a session
 * references the id for the first time. disconnect lowers the count once for each id the session
 * held and removes the entry when the count reaches 0. Both methods synchronize on the instance,
 * so counting and removal never interleave.
 */
package com.talnoro.tags.shard;

import com.talnoro.tags.TagDataStore;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A pool of tag stores which can be connected to by multiple clients.
 */
final class ShardImpl implements Shard {	

	/**
	 * Pairs a store manager with its count. equals compares only the counts, and hashCode throws,
	 * so instances must not be used as hash keys.
	 */
	private static class TupleBrokenEquality {
		final TagDataStoreManager manager = new TagDataStoreManagerImpl();
		final AtomicLong refCount;
		
		TupleBrokenEquality( long refs ) {
			refCount = new AtomicLong( refs );
		}
		
		@Override
		public int hashCode() {
			throw new AssertionError();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (!(obj instanceof TupleBrokenEquality)) return false;
			TupleBrokenEquality other = (TupleBrokenEquality) obj;
			if (refCount.get() == other.refCount.get()) return true;
			return false;
		}
	}
	
	/**
	 * Holds a count of 0, so remove(key, UNUSED_MANAGER) matches through equals only an entry
	 * whose count has dropped to 0.
	 */
	private static final TupleBrokenEquality UNUSED_MANAGER = new TupleBrokenEquality( 0 );
	
	private final String name;
	
	
	@Override
	public String toString() {
		return "ShardImpl [name=" + name + "]";
	}

	private final ConcurrentMap<Object,TupleBrokenEquality> stores = new ConcurrentHashMap<Object,TupleBrokenEquality>();

	public ShardImpl( String name ) {
		super();
		this.name = name;
	}

	@Override
	public synchronized void disconnect( final ShardSessionData data ) {
		
		
		for ( Object key : data.removeAllRefs()) {
			
			final TupleBrokenEquality existing = stores.get(key);
			
			if (existing != null) {
				
				existing.refCount.decrementAndGet();
			
				// only removed when no references remain (equality is by ref count)
				if (stores.remove(key, UNUSED_MANAGER)) {
					LoggerFactory.getLogger(ShardImpl.class.getName()).log(Level.INFO, "Destroyed shared tag store: " + key);
				}
			}
		}		
	}
	
	@Override
	public synchronized TagDataStore connect( final ShardSessionData data, final Object sharedId, final Object localId, final TagDataStore defaultStore ) {

		final TupleBrokenEquality existing = stores.get( sharedId );
		TupleBrokenEquality use = existing;	
		
		if ( existing == null ) {
			
			TupleBrokenEquality create = new TupleBrokenEquality( 1 ); 			
			use = stores.putIfAbsent(sharedId, create);
			
			if (use == null ) {
				
				// this is the winner....				
				use = create;
				data.addRef( sharedId );				
				
				LoggerFactory.getLogger(ShardImpl.class.getName()).log(Level.INFO, "Created shared tag store: " + sharedId);
				
				return use.manager.getStore(localId, defaultStore );
			}
		}
		
		
		// addRef returns false when this session already holds the id, so repeated connects from
		// one session count once. Example: A creates a count of 1 and B raises it to 2; A's
		// disconnect leaves 1, and B's leaves 0 and removes the entry.
		if (data.addRef( sharedId )) {
			use.refCount.incrementAndGet();
		}
		

		return use.manager.getStore( localId, defaultStore );
	}
	
}
