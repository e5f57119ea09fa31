/*
 * Hands out a new, separate HTTPSchemaProvider on each call, whose request URL stays unset until
 * setURL is called.
 */
package com.talnoro.schema.spi.http;

import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaProviderFactory;

public class HTTPSchemaProviderFactory implements SchemaProviderFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public SchemaProvider create() {
        return new HTTPSchemaProvider();
    }
}
