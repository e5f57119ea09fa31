/*
 * Holds the one application-wide SchemaSourceCache behind synchronized static accessors. It starts
 * with a no-op cache until setCache installs a real one.
 */
package com.talnoro.schema.cache;

import com.talnoro.schema.SchemaWarningHandler;

import java.nio.file.Path;
import java.util.concurrent.Callable;

/**
 * Keeps track of the current instance of {@link SchemaSourceCache}.
 * <p>
 * All classes in the application have access to the same instance.
 *
 * <h4>Concurrency</h4>
 *
 * The methods on this class are concurrency-safe.
 */
public final class SchemaSourceCacheManager {
	/**
	 * The default cache stores nothing. get always returns null, puts and removes do nothing, and
	 * every resolver factory returns the given resolver unchanged, so callers work uncached.
	 */
	private static SchemaSourceCache cache = new SchemaSourceCache() {
		@Override public Path get(String key) { return null; }
		@Override public void putIfAbsent(String key, Callable<Path> cacheItemCreator) {}
		@Override public void remove(String key) {}
		@Override public void removeAll() {}
		@Override
		public StreamResolver createCachingResolver(String key, StreamResolver streamResolver, SchemaWarningHandler handler) {
			return streamResolver;
		}
		@Override
		public StreamResolver createReadOnlyResolver(String key, StreamResolver streamResolver, SchemaWarningHandler handler) {
			return streamResolver;
		}
		@Override
		public StreamResolver createResolver(String key, StreamResolver streamResolver, SchemaWarningHandler handler) {
			return streamResolver;
		}
	};

	private SchemaSourceCacheManager() {}

	public static synchronized SchemaSourceCache getCache() {
		return cache;
	}

	/**
	 * Replaces the instance for all later getCache calls; callers already holding the old instance
	 * keep using it.
	 */
	public static synchronized void setCache(SchemaSourceCache newCache) {
		cache = newCache;
	}
}
