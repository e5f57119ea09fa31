/*
 * Wraps one schema location URI, set once in the constructor and returned unchanged by its getter.
 */
package com.talnoro.schema.spi.xsd.internal;

import java.net.URI;

class IncludeURINode {
    private final URI schemaLocation;

    public IncludeURINode(URI schemaLocation) {
        this.schemaLocation = schemaLocation;
    }

    public URI getSchemaLocation() {
        return schemaLocation;
    }
}
