/*
 * Extends a stream resolver with save to commit cached content and close to discard it.
 */
package com.talnoro.schema.cache;

/**
 * A {@link StreamResolver} that writes content into the cache; the cache is not updated until a
 * successful call to {@link #save()}.
 */
public interface CacheBuilderStreamResolver extends StreamResolver, AutoCloseable {
	void save();
	void close();
}
