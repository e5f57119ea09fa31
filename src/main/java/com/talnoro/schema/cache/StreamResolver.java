/*
 * Opens the content at a URI as an input stream.
 */
package com.talnoro.schema.cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public interface StreamResolver {
	InputStream open(URI uri) throws IOException;
}
