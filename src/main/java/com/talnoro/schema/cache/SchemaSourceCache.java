package com.talnoro.schema.cache;

import com.talnoro.schema.SchemaWarningHandler;

import java.nio.file.Path;
import java.util.concurrent.Callable;

/**
 * An interface through which the client can interact with schema source cache.
 *
 * <h4>Concurrency</h4>
 *
 * Implementations of this interface are concurrency-safe.
 */
public interface SchemaSourceCache {
	/**
	 * Attempts to get the item with the specified key from the cache.
	 * <p>
	 * If no such item exists, null is returned.
	 *
	 * @param key The key to the cache item.
	 * @return The cache item or null if the cache does not have an item with that key.
	 */
	public Path get(String key);

	/**
	 * Put the item if an item with the key has not already been put.
	 *
	 * @param key The key for the cache item.
	 * @param itemCreator A callable that creates a new item if it isn't in the cache. If
	 *           this callable throws an exception, then the cache will be left unchanged.
	 */
	public void putIfAbsent(String key, Callable<Path> itemCreator);

	/**
	 * Remove the item from the cache.
	 *
	 * @param key The key of the cache item to remove.
	 */
	public void remove(String key);

	/**
	 * Remove all items from the cache.
	 */
	public void removeAll();

	/**
	 * Obtain a StreamResolver that resolves stream of resources to another resolver and then
	 * publish the outcomes as a list to a given WarningManager.
	 */
	public StreamResolver createResolver(String id, StreamResolver streamResolver, SchemaWarningHandler handler);

	/**
	 * Create a {@link CacheBuilderStreamResolver} that either reads the resource from the cache or
	 * delegates to another resolver. Call {@link CacheBuilderStreamResolver#save()} to save to
	 * cache, or {@link CacheBuilderStreamResolver#close()} to release any temporary files created.
	 */
	public StreamResolver createCachingResolver(String id, StreamResolver streamResolver, SchemaWarningHandler handler);

	/**
	 * Obtain a StreamResolver that reads from the cache only.
	 */
	public StreamResolver createReadOnlyResolver(String id, StreamResolver streamResolver, SchemaWarningHandler handler);
}
