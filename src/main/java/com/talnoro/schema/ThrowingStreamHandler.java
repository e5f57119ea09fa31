package com.talnoro.schema;

import com.talnoro.schema.cache.StreamResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Functional interface for a callback which can accept a stream and
 * optionally return a result.
 */
public interface ThrowingStreamHandler<T, X extends Throwable> {

    /**
     * Handles a stream element and optionally return some result of it.
     * @param uri of a the stream for debugging
     * @param stream opened just for this call
     * @param suggested stream resolver to be used if this stream has its own optional references.
     * @return result of the stream element. Must be nullable.
     */
    T read(URI uri, InputStream stream, StreamResolver suggested) throws IOException, X;
}
