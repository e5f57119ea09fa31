/*
 * Creates resolvers bound to one shard. The resolvers made by the DEFAULT instance all draw their
 * sessions from the single registry it holds.
 */
package com.talnoro.tags;

import com.talnoro.tags.shard.ShardRegistry;
import com.talnoro.tags.shard.SharedRegistryImpl;

public interface SharedTagDataStoreResolverFactory {

    SharedTagDataStoreResolverFactory DEFAULT = new SharedTagDataStoreResolverFactory() {
        ShardRegistry reg = new SharedRegistryImpl();

        @Override
        public SharedTagDataStoreResolver newInstance(String shard) {
            return new SharedTagDataStoreResolverImpl(reg, shard);
        }
    };

    SharedTagDataStoreResolver newInstance(String shard);

}
