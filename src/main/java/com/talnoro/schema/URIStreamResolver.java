/*
 * Opens URI streams, following redirects for HTTP and HTTPS through SchemaSourceUtils. Other
 * schemes open directly.
 */
package com.talnoro.schema;

import com.talnoro.schema.cache.StreamResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.lang.StringUtils;

public final class URIStreamResolver implements StreamResolver {

    @Override
    public InputStream open(URI uri) throws IOException {
        // The case-insensitive prefix check matches http and https.
        boolean isHttpx = StringUtils.startsWithIgnoreCase(uri.getScheme(), "http");
        if (!isHttpx) {
            return uri.toURL().openStream();
        } else {
            return SchemaSourceUtils.getURLFollowRedirect(uri.toURL()).openStream();
        }
    }
}
