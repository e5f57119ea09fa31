/*
 * Opens a URI through a primary StreamResolver and, when that throws IOException, retries the same
 * URI with the fallback resolver, whose own IOException then reaches the caller.
 */
package com.talnoro.fieldactions.validate.schema;

import com.talnoro.schema.cache.StreamResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Delegates to a resolver and falls back to a second resolver if the first
 * fails to open the URI.
 */
class FallbackStreamResolver implements StreamResolver
{
	private final StreamResolver resolver, fallback;

	public FallbackStreamResolver(StreamResolver resolver, StreamResolver fallbackResolver)
	{
		this.resolver = resolver;
		this.fallback = fallbackResolver;
	}

	@Override
	public InputStream open(URI uri) throws IOException
	{
		try
		{
			return this.resolver.open(uri);
		}
		catch (IOException e)
		{
			return this.fallback.open(uri);
		}
	}

}
