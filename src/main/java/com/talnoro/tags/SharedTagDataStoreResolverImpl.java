/*
 * Resolves shared stores through a session that is opened for one shard when the resolver is
 * built. Each lookup passes the session the initial store's identifier, the name map and the store
 * itself. close disposes the session.
 */
package com.talnoro.tags;

import com.talnoro.tags.shard.ShardRegistry;
import com.talnoro.tags.shard.ShardSession;

import java.io.Closeable;
import java.util.Map;

class SharedTagDataStoreResolverImpl implements SharedTagDataStoreResolver, Closeable {

    ShardSession session;

    SharedTagDataStoreResolverImpl(ShardRegistry registry, String shard) {
        this.session = registry.getSession(shard);
    }

    @Override
    public TagDataStore getSharedStore(Map<String, Object> name, TagDataStore initialValue) {
        return session.getStore(initialValue.getIdentifier(), name, initialValue);
    }

    @Override
    public void close() {
        session.dispose();
    }
}
