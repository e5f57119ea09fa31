/*
 * Routes store requests by network id. A null id goes to a private manager, and any other id goes
 * to the shared shard. dispose clears the private stores, then releases this session's shard
 * references.
 */
package com.talnoro.tags.shard;

import com.talnoro.tags.TagDataStore;

final class ShardSessionImpl implements ShardSession {
	
	private final Shard shard;	
	private final ShardSessionData data = new ShardSessionDataImpl();
	private final TagDataStoreManager local = new TagDataStoreManagerImpl();
	
	ShardSessionImpl( Shard shard ) {		
		this.shard = shard;
	}
	
	@Override
	public void dispose() {
		local.dispose();
		shard.disconnect( data );
	}
	
	@Override
	public TagDataStore getStore( final Object networkId, final Object localId, final TagDataStore defaultStore ) {
		
		if (networkId == null){
			return local.getStore(localId, defaultStore);
		}
		
		return shard.connect(data, networkId, localId, defaultStore );
		
	}	

}
