package com.talnoro.schema;

import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.cache.StreamSchemaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Transforms a schema source in another format into content the schema loader can read. Callers
 * check canTransform or the recogniser before calling transform.
 */
public interface SchemaSourceTransformerFactory {

	/**
	 * Checks whether the transformer supports the source.
	 * 
	 * @param source the source
	 * @return {@code true} if the transformer supports the source, {@code false} otherwise
	 */
	boolean canTransform(StreamSchemaSource source);
	
	/**
	 * @return recogniser used to determine if the stream is supported by the factory
	 */
	SourceRecogniser getSourceRecogniser();
	
	/**
	 * Transforms the source into a form the schema now knows how to handle. 
	 * @param writeToUri may be {@code null}
	 * @param resolver for other resources that the source may need
	 * @return a stream containing the content to load
	 * @throws IOException 
	 */
	InputStream transform(URI writeToUri, StreamResolver resolver) throws IOException;
}
