/*
 * Loads a schema from a file located either by URI or by URL, with the actual loading done in
 * SchemaSourceUtils.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;

import java.net.URI;
import java.net.URL;

public abstract class FileSchemaSource extends AbstractSchemaSource {
    
    public FileSchemaSource(final String idPrefix) {
        super(idPrefix);
    }
    public FileSchemaSource(final Config original) {
        super(original);
    }
    public FileSchemaSource(final String idPrefix, final Config original) {
        super(idPrefix, original);
    }

    
    protected Schema loadGSCFile(final URI gscURI) {
        return SchemaSourceUtils.loadSchema(gscURI);
    }


    protected Schema loadGSCFile(final URL gscURL) {
        return SchemaSourceUtils.loadSchema(gscURL);
    }


    @Override
    public Schema refreshSchema(final SchemaWarningHandler handler) throws Exception {
        // A URI, when present, takes precedence; the subclass's getURL is consulted only when
        // getURI returns null.
        if (getURI() != null) {
            return loadGSCFile(getURI());
        } else {
            return loadGSCFile(getURL());
        }
    }
    
    protected abstract URL getURL();


}
