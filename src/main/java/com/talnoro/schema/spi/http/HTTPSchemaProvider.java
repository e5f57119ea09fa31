package com.talnoro.schema.spi.http;

import com.talnoro.schema.DefaultSchemaProvider;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaLoaderJob;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

/**
 * Schema provider that fetches unknown schemas over HTTP on first request and falls back to
 * placeholder sources for ids it has not seen.
 */
public class HTTPSchemaProvider extends DefaultSchemaProvider {

    private final ConcurrentMap<String, String> m_cachedSchemas = new ConcurrentHashMap<>();
    private String m_schemaRequestURL;

    public static final String SCHEMA_DEF =  "SchemaDef";

    /* (non-Javadoc)
     * @see com.talnoro.schema.DefaultSchemaProvider#getSource(java.lang.String)
     */
    @Override
    public SchemaSource getSource(final String sourceId) {
        // A null id yields null rather than creating a placeholder.
        if ( sourceId == null ) return null;

        SchemaSource ret = super.getSource(sourceId);
        if ( ret != null ) {
            return ret;
        }

        // Unknown ids get a placeholder source and it is registered, so a later lookup of the same
        // id returns the registered source instead of creating another.
        ret = new DummySchemaSource( sourceId );

        /* add the newly created schema source */
        addSource(ret);

        return ret;
    }

    @Override
    public SchemaSource getSourceBySchema( final String schemaName ) {
        return getSource( X_getSourceIdForSchemaName( schemaName ) );
    }

    /**
     * Returns the registered source id, or the name itself when it has at least two colons,
     * otherwise null.
     */
    private final String X_getSourceIdForSchemaName(final String schemaName) {
        if ( schemaName == null ) return null;
        String ret = getSchemaRegistry().getSourceIdForSchemaName( schemaName );
        if ( ret != null ) {
            return ret;
        }

        /* If the schemaName looks like 'A:B:C', it is probably an id already and we can just use that. */
        if ( Pattern.matches(".*:.*:.*", schemaName) ) {
            ret = schemaName;
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.talnoro.schema.DefaultSchemaProvider#getSchema(java.lang.String, com.talnoro.schema.SchemaWarningHandler)
     */
    @Override
    public Schema getSchema(final String schemaName, final SchemaWarningHandler warningHandler) {
        if ( schemaName == null ) return null;

        Schema sc = super.getSchema(schemaName, warningHandler);
        if ( sc != null ) return sc;

        /* if we do not already have a schema, cache one. */
        if ( !m_cachedSchemas.containsKey( schemaName )) {
            X_cacheSchema(schemaName);
        }

        // May still be null when the fetch failed or returned no schema.
        return getSchemaRegistry().getSchema( schemaName );
    }

    /**
     * Set the base URL to be used when requesting the schema definition. The request
     * will take the following form: url + SCHEMA_DEF + ?name= + schemaname
     *
     * @param url
     */
    public void setURL( final String url ) {
        m_schemaRequestURL = url + SCHEMA_DEF + "?name=";
    }

    /**
     * Load the given schema from the request URL and add it to the registry.
     * Each schema name is only requested once.
     *
     * @param schemaName
     */
    private synchronized void X_cacheSchema(final String schemaName) {
        // Second check under the lock so concurrent callers fetch a name only once.
        if ( m_cachedSchemas.containsKey( schemaName )) {
            return;
        }
        System.out.println("Cache Schema: " + schemaName);


        Schema schema = null;
        try {
            /* only cache it the first time */
            m_cachedSchemas.put( schemaName, schemaName);
            // Only spaces are escaped, e.g. "My Schema" becomes "My%20Schema"; other reserved
            // characters are sent as they are.
            final URL schemaURL = new URL( m_schemaRequestURL + schemaName.replaceAll(" ", "%20"));

            final SchemaLoaderJob se = new SchemaLoaderJob( schemaURL );
            se.schedule();
            // Blocks the caller until the loader job finishes.
            se.join();

            schema = se.getSchema();

            addSchema( X_getSourceIdForSchemaName( schemaName ), schema);
        } catch (final MalformedURLException e) {
            // The request URL could not be built; allow a later request for this name.
            m_cachedSchemas.remove( schemaName );
            System.err.println("Cannot request schema " + schemaName + ": " + e.getMessage());
        } catch (final InterruptedException ie) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
