/*
 * Pairs a stream schema source's URI, made absolute against the provider's relative base, with a
 * read-only resolver that the schema source cache creates for the source's id and stream resolver.
 * Callers read either part, a formatted string of the URI, or open the URI through the resolver as
 * a SAX InputSource.
 */
package com.talnoro.fieldactions.validate.schema;

import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.cache.SchemaSourceCache;
import com.talnoro.schema.cache.SchemaSourceCacheManager;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.cache.StreamSchemaSource;
import com.talnoro.utils.GeneralUtils;

import java.io.IOException;
import java.net.URI;

import org.xml.sax.InputSource;

/**
 * Pairs the absolute URI of a stream schema source with a read-only resolver
 * from the schema source cache.
 */
final class SchemaResolver
{
	private final StreamResolver resolver;
	private final URI uri;

	public SchemaResolver(StreamSchemaSource source)
	{
		this (createReadOnlyResolver(source), getAbsoluteUri(source));
	}

	SchemaResolver(StreamResolver resolver, URI uri)
	{
		this.resolver = resolver;
		this.uri = uri;
	}

	private static URI getAbsoluteUri(StreamSchemaSource source)
	{
		// URI.resolve leaves an already absolute source URI unchanged and resolves a relative one
		// against the base.
		return StaticSchemaProvider.getRelativeURI().resolve(source.getURI());
	}

	private static StreamResolver createReadOnlyResolver( StreamSchemaSource source )
    {
        SchemaSourceCache cache = SchemaSourceCacheManager.getCache();
        return cache.createReadOnlyResolver(source.getID(), source.getStreamResolver(), new SchemaWarningHandler());
    }

	public URI getURI()
	{
		return this.uri;
	}

	public StreamResolver getResolver()
	{
		return this.resolver;
	}

	public String getDecodedURIString()
	{
		return GeneralUtils.formatURIString(this.uri.toString());
	}

	public InputSource asInputSource() throws IOException
	{
		InputSource source = new InputSource(this.resolver.open( this.uri ) );
		// The system id lets the parser resolve relative imports in the schema against its
		// location.
		source.setSystemId(this.uri.toString());
		return source;
	}

}
