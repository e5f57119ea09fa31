/*
 * Opens a resource by path and hands its stream, key and resolver to a handler; open passes the
 * handler's exception type X on to its caller.
 */
package com.talnoro.schema;

import java.io.IOException;
import java.io.InputStream;

public interface StreamResolver {

	public interface ThrowingStreamHandler<T, X extends Throwable> {
		T read(StreamResolver self, String key, InputStream inputStream) throws IOException, X;
	}

	public interface StreamHandler<T> extends ThrowingStreamHandler<T, RuntimeException> {
	}

	<T, X extends Throwable> T open(String path, ThrowingStreamHandler<T, ? extends X> action) throws IOException, X;

}
