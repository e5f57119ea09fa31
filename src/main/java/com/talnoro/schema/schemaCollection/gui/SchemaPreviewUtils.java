/*
 * Turns a schema location, which may contain tags, into the text of a schema preview.
 * getSchemaPreview resolves tags and encodes the location through getRealURI, and probes plain
 * http locations with testHttpConnection. It resolves relative locations against the resolve URI,
 * then reads the text with generatePreviewText. Failures meant for the user reach the caller as a
 * SchemaPreviewException with a localized message.
 */
package com.talnoro.schema.schemaCollection.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.ExternalSchemaSource;
import com.talnoro.schema.LocationType;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.GeneralUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

/**
 *
 * Common utilities for the Schema Preview
 *
 */
class SchemaPreviewUtils {


    /**
     * A null or empty schemaURI throws. An unknown tag or an unparseable URI returns null instead
     * of throwing.
     */
    private static URI getRealURI(URI resolveURI, TagReplacer tagHandler, String schemaURI) throws SchemaPreviewException {
        URI td = null;

        if (schemaURI != null && !schemaURI.equals("")) { //$NON-NLS-1$
            try{
                schemaURI = AbstractSchemaSource.getURI(schemaURI, tagHandler).toString();
            }catch (TagNotFoundException tnfe){
                return td;
            }

            
            schemaURI = GeneralUtils.encodeURIString(schemaURI);

            // With no resolve URI, an absolute path such as /schemas/a.xsd becomes
            // file:/schemas/a.xsd, which makes it an absolute URI instead of a relative one.
            if (resolveURI == null && schemaURI != null && schemaURI.startsWith("/")) { //$NON-NLS-1$
                schemaURI = "file:" + schemaURI; //$NON-NLS-1$		
            }
            try {
                td = new URI(schemaURI);
            } catch (URISyntaxException ex) {
                return td;
            }
        }else{
            throw new SchemaPreviewException(GHMessages.SchemaPreviewUtils_noPreviewAvailable);
        }
        return td;
    }
   
    /**
     * Probes an http location before the schema is read. The connect timeout is 5000 ms. If the
     * server answers with an error status, the body of that error is read and becomes the
     * exception message. I/O failures such as an unreachable host or a timeout are turned into a
     * SchemaPreviewException as well.
     */
    private static void testHttpConnection(URI realURI) throws SchemaPreviewException {
    	URL url;
    	try {
    		url = realURI.toURL();

    		URLConnection conn = url.openConnection();
    		conn.setConnectTimeout(5000);

    		if (conn instanceof HttpURLConnection) {
    			HttpURLConnection httpconn = (HttpURLConnection) conn;
    			// The response code is read only to make the request happen; getErrorStream
    			// returns non-null only when the server replied with an error status.
    			httpconn.getResponseCode();

    			InputStream is = httpconn.getErrorStream();
    			StringBuilder buff  = new StringBuilder();

    			if (is != null ){
    				try{
    					try( BufferedReader br = new BufferedReader(new InputStreamReader(is)) ) {
    						String st = ""; //$NON-NLS-1$
    						while ( st != null ) {
    							st = br.readLine();
    							if ( st != null ) {
    								buff.append(st);
    							}
    						}
    					}
    				}finally{
    					httpconn.disconnect();
    				}

    				throw new SchemaPreviewException(MessageFormat.format(GHMessages.SchemaPreviewUtils_noPreviewAvailableError, buff.toString()));
    			}
    		}
    	}catch(IOException ioe){
    		throw new SchemaPreviewException(MessageFormat.format(GHMessages.SchemaPreviewUtils_noPreviewAvailableError, ioe.getMessage()));
    	}
    }

    static String getSchemaPreview(URI resolveURI, TagReplacer tagHandler, String schemaURI, LocationType type, ExternalSchemaSource external) throws SchemaPreviewException {
        final URI realURI = getRealURI(resolveURI, tagHandler, schemaURI);
        if (realURI == null) {
            throw new SchemaPreviewException(GHMessages.SchemaPreviewUtils_noPreviewAvailable);
        }

        URI absoluteURI = null;
        if (realURI.isAbsolute()) {
            // Only the http scheme is probed; https, file and other absolute URIs go straight on
            // to be read.
            if (realURI.getScheme() != null && realURI.getScheme().equalsIgnoreCase("http")) {//$NON-NLS-1$
                testHttpConnection(realURI);
            }
            absoluteURI = realURI;
        }

        if (absoluteURI == null) {
            if (resolveURI == null) {
                throw new SchemaPreviewException(GHMessages.SchemaPreviewUtils_noPreviewAvailable);
            }
            // Resolves the caller's original schemaURI string against resolveURI, not the
            // tag-replaced and encoded form.
            absoluteURI = resolveURI.resolve(schemaURI);
        }

        return generatePreviewText(absoluteURI, external);
    }

    /**
     * Create a text preview of the schema
     * @throws SchemaPreviewException
     */
    private static String generatePreviewText(URI absoluteURI, ExternalSchemaSource external) throws SchemaPreviewException {
        try {
        	// With no dialect, ExternalSchemaSource.createTextPreview reads the location;
        	// otherwise the dialect's own read method does.
        	if (external == null) {
        		return ExternalSchemaSource.createTextPreview(absoluteURI);
        	}
        	else {
        		return external.read(absoluteURI);
        	}
		} catch (MalformedURLException e) {
			throw new SchemaPreviewException(MessageFormat.format(GHMessages.SchemaPreviewUtils_noPreviewAvailableForURI, absoluteURI.toString()));
		} catch (IOException e) {
			throw new SchemaPreviewException(MessageFormat.format(GHMessages.SchemaPreviewUtils_noPreviewAvailableForURIMessage, absoluteURI.toString(), e.getMessage()));
		} catch( Exception ex ) {
			throw new SchemaPreviewException(GHMessages.SchemaPreviewUtils_noPreviewAvailable);
		}    	
    }
}
