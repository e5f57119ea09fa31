/*
 * Base for schema sources that load from a URI into a fresh Schema named after the source ID.
 * Subclasses supply only build. When an identity provider is set and the URI is HTTPS,
 * refreshSchema runs that build under SSLUtils with that identity.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.lang.ThrowingProvider;
import com.talnoro.ssl.SSLUtils;

import java.net.URI;

/**
 * An HTTP resolved schema source, with signification home for handling SSL
 * identity configuration.
 */
public abstract class URISchemaSource extends AbstractSchemaSource {

    private final SchemaType schemaType;
    private final IdentityProvider identityProvider;

    public URISchemaSource(Config config, IdentityProvider identityProvider, SchemaType schemaType ) {
        super(config);
        this.identityProvider = identityProvider;
        this.schemaType = schemaType;
    }

    @Override
    public final SchemaType getType() {
        return schemaType;
    }

    /**
     * Fills the empty, already-named schema from the URI and reports problems through the handler.
     */
    protected abstract void build(Schema schema, URI uri, SchemaWarningHandler handler) throws Exception;

    @Override
    protected final Schema refreshSchema(final SchemaWarningHandler handler) throws Exception {
        // Read once, so both the HTTPS check and the build use the same URI.
        final URI uri = getURI();

        ThrowingProvider<Schema, Exception> run = new ThrowingProvider<Schema, Exception>() {
            @Override
            public Schema get() throws Exception {
                final Schema s = SchemaElementFactory.createSchema();
                s.setName(getID());
                build( s, uri, handler );
                return s;
            }
        };

        // Plain HTTP, other schemes, or no identity provider skip the identity wrapper and build
        // directly.
        if (identityProvider != null && SSLUtils.isHTTPS(uri)) {
            return SSLUtils.runUsingIdentityForUrl(uri.toURL(), identityProvider, run);
        } else {
            return run.get();
        }
    }
}
