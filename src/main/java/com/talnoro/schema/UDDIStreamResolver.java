/*
 * Opens schema documents for an ExternalSchemaSource. Non-HTTP URIs are read directly through
 * URL.openStream. HTTP and HTTPS URIs are fetched with an HTTP GET whose headers come from the
 * source's settings when its registry link key starts with "APIM|". A response with status 200,
 * 201 or 202 yields the entity stream. Any other status releases the response and returns null.
 */
package com.talnoro.schema;

import com.talnoro.schema.cache.StreamResolver;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * Downloads from UDDI sources, using the given external schema source.
 */
public class UDDIStreamResolver implements StreamResolver {

    private final ExternalSchemaSource source;

    /**
     * Used for URL-encoding the username and password before they go into the X-User header.
     */
    private static final String DEFAULT_ENCODING = "utf-8";
    private static final String APIM_USER_HEADER_NAME = "X-User";

    public UDDIStreamResolver(ExternalSchemaSource source) {
        this.source = source;
    }

    @Override
    public InputStream open( URI uri) throws IOException {
        // The lower-cased prefix check matches both http and https.
        boolean isHttpx = uri.getScheme().toLowerCase().startsWith("http");
        if (!isHttpx) {
            return uri.toURL().openStream();
        } else {
            // A new client built from system properties is created for every open call.
            CloseableHttpClient httpClient = HttpClients.createSystem();
            HttpGet method;
            CloseableHttpResponse response;
            try {
                method = createHTTPMethod(uri);
                response = httpClient .execute(method);
            } catch (IOException | RuntimeException e) {
                httpClient.close();
                throw e;
            }
            switch (response.getCode()) {
                case HttpStatus.SC_OK:
                case HttpStatus.SC_CREATED:
                case HttpStatus.SC_ACCEPTED:
                    // The response is not closed here, so the returned content stream stays
                    // readable. Closing it is left to the caller, and also closes the response and client.
                    return closingStream(response.getEntity().getContent(), response, httpClient);
                default:
                    // The entity is drained and the response closed before returning null, which
                    // releases the connection.
                    EntityUtils.consumeQuietly(response.getEntity());
                    response.close();
                    httpClient.close();
                    break;
            }

            return null;
        }
    }

    private static InputStream closingStream(InputStream in, final CloseableHttpResponse response,
            final CloseableHttpClient client) {
        return new FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    try {
                        response.close();
                    } finally {
                        client.close();
                    }
                }
            }
        };
    }

    /**
     * An encoding failure is logged and the method is still returned, possibly without the extra
     * headers.
     */
    private HttpGet createHTTPMethod( URI uri) throws UnsupportedEncodingException {
        HttpGet method = null;
        try {
            method = new HttpGet(uri);
            String serviceKey = source.getRegistryExternalLinkKey();
            // Sources without this key prefix get a plain GET with no added headers.
            if (serviceKey != null && serviceKey.startsWith("APIM|")) {
                // the username and password need to be encoded
                String encodedUsername = URLEncoder.encode(source.getBasicAuthUsername(), DEFAULT_ENCODING);
                String encodedPassword = URLEncoder.encode(source.getBasicAuthPassword(), DEFAULT_ENCODING);
                method.addHeader(APIM_USER_HEADER_NAME, encodedUsername + ":" + encodedPassword);
                // The first registry header is split on colons, and only the first two parts are
                // used as name and value. For example, "Key:abc" becomes header Key with value
                // abc.
                String[] keys = StringUtils.split(source.getRegistryHeader1(), ':');
                method.addHeader(keys[0], keys[1]);
                // The second registry header is optional and is handled the same way only when it
                // is non-null.
                String header2 = source.getRegistryHeader2();
                if(header2 != null) {
                    String[] key2s = StringUtils.split(header2, ':');
                    method.addHeader(key2s[0], key2s[1]);
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            LoggerFactory.getLogger(getClass()).log(Level.ERROR, e.getMessage() );
        }
        return method;
    }
}
