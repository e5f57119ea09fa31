package com.talnoro.schema.spi.xsd.internal.xsdparser;

import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SchemaXSDNode;
import com.talnoro.utils.throwable.GHException;

import java.net.URI;

/**
 * <p>The interface type parsers of XML schema are expected to implement.
 * @see DefaultParser
 */
public interface Parser {

	/**
	 * Parses the schema identified by schemaPublicId into a tree rooted at a SchemaXSDNode.
	 * Failures are reported as GHException.
	 */
	public abstract SchemaXSDNode parseSchema(URI schemaPublicId, SchemaWarningHandler warningHandler, URI baseURI, StreamResolver streamResolver)
			throws GHException;

}
