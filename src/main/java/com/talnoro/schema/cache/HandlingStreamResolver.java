/*
 * Wraps a StreamResolver and passes plain opens straight through. An overload opens the stream,
 * hands it with the URI and the underlying resolver to a handler, and always closes it afterwards.
 */
package com.talnoro.schema.cache;

import com.talnoro.schema.ThrowingStreamHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class HandlingStreamResolver implements StreamResolver {
	private final StreamResolver resolver;

	public HandlingStreamResolver(StreamResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public InputStream open(URI uri) throws IOException {
        return resolver.open(uri);
    }

	/**
	 * The stream is closed by try-with-resources even if the handler throws, so the handler must
	 * not keep it.
	 */
	public <T, X extends Throwable> T open(URI uri, ThrowingStreamHandler<T, X> handler) throws IOException, X {
		try (InputStream is = open(uri)) {
			return handler.read(uri, is, resolver);
		}
	}
}
