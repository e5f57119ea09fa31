/*
 * Holds a map from URIs to substitute URIs and resolves relative references against the substitute
 * when one exists, otherwise against the given base.
 */
package com.talnoro.schema.spi.xsd.internal;

import java.net.URI;
import java.util.HashMap;

public class URIResolver {

    private HashMap<URI, URI> resolveMasks;

    public HashMap<URI, URI> getResolveMasks() {
        // Creates the map on first use and returns the live map, so callers that change it also
        // change how later URIs are resolved.
        if (resolveMasks == null) {
            resolveMasks = new HashMap<URI, URI>();
        }
        return resolveMasks;
    }

    public void addResolveMask(final URI actualURI, final URI mappedURI) {
        // A pair with a null on either side is silently ignored.
        if ((actualURI == null) || (mappedURI == null)) {
            return;
        }
        getResolveMasks().put(actualURI, mappedURI);
    }

    public URI resolveURI(final URI coreURI, final String resolveURI) {
        URI tmpURI = getResolveMasks().get(coreURI);
        if (tmpURI == null) {
            tmpURI = coreURI;
        }

        return tmpURI.resolve(resolveURI);
    }
}
