/*
 * Loads schemas by building a SchemaLoaderJob from a file URI, a URL or a Reader and running it at
 * once on the calling thread, returning whatever schema the job holds afterwards. String
 * identifiers are turned into cached files through the shared SchemaStore, and storeSchema writes
 * schemas into that same store. A lazy Provider defers loading a file until get is called. A
 * helper follows a single HTTP redirect so callers can load from the final location.
 */
package com.talnoro.schema;

import com.talnoro.lang.Provider;
import com.talnoro.utils.GeneralUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Utility class for common schema source functions.
 */
public class SchemaSourceUtils {

	/**
	 * Loads a schema using the {@link SchemaLoaderJob} library
	 * 
	 * @param uri
	 *            the URI of the schema to load
	 * @return the schema found at the specified URI
	 */
	public static Schema loadSchema( URI uri ) {
		if ( uri == null ) {
			return null;
		}
		// A base URI set on StaticSchemaProvider is applied first, so a relative input becomes
		// absolute before the File is built; new File(URI) accepts only absolute file: URIs.
		if ( StaticSchemaProvider.getRelativeURI() != null ) {
			uri = StaticSchemaProvider.getRelativeURI().resolve(uri);
		}
		return runInline( new SchemaLoaderJob( new File( uri ) ) );
	}

	/**
	 * Loads the schema source from the given url using the {@link SchemaLoaderJob} library.
	 * 
	 * @param url
	 *            the url of the schema to load
	 * @return the schema found
	 */
	public static Schema loadSchema( URL url ) {
		return (url != null ? runInline( new SchemaLoaderJob( url ) ) : null);
	}

	/**
	 * Loads the schema source from the given reader using the {@link SchemaLoaderJob} library.
	 * 
	 * @param reader
	 *            the reader of the schema to load
	 * @return the schema loaded from the reader, or null if no schema was loaded
	 */
	public static Schema loadSchema( Reader reader ) {
		return (reader != null ? runInline( new SchemaLoaderJob( reader ) ) : null);
	}

	/**
	 * Runs the job directly instead of scheduling it, so the schema is ready when run returns; the
	 * NullProgressMonitor discards progress reports.
	 */
	private static Schema runInline(final SchemaLoaderJob job) {
		if (job != null) {
			job.run(new NullProgressMonitor());
			return job.getSchema();
		}
		return null;
	}

	/**
	 * Used to lazily load a schema, where required.
	 * 
	 * @param file
	 *            the schema to load
	 * @return the schema source provider
	 */
	public static Provider<Schema> loadSchemaLazy(final File file) {

		// Nothing is cached: each get call reloads and parses the file again.
		return new Provider<Schema>() {

			@Override
			public Schema get() {
				return loadSchema(file.toURI());
			}

			@Override
			public String toString() {
				return file.toString();
			}
		};
	}

	/**
	 * Null means either that the store has no mapping for the id or that the store's lock could
	 * not be taken.
	 */
	public static Schema loadSchema( String scid ) {
		File schemaFile = SchemaStore.getSchemaStore().getSchema(scid);
		if ( schemaFile != null ) {
			return loadSchema( schemaFile.toURI() );
		}
		return null;
	}


	public static void storeSchema( String schematSourceId, Schema schema  ) throws Exception {

		// A null schema is ignored without error; the id is passed on unchanged.
		if( schema != null ) {
			SchemaStore.getSchemaStore().addSchema(schematSourceId, schema);
		}
	}

	/**
	 * Follows at most one hop: for a 301, 302 or 307 (temporary redirect) response the Location
	 * header becomes the new URL, and that URL is not checked again. Non-HTTP URLs and other
	 * status codes return the input itself. getResponseCode makes the request, so this opens a
	 * connection for every HTTP URL.
	 */
	public static URL getURLFollowRedirect(URL url) throws IOException {

		if (url == null) {
			return null;
		}
		final URLConnection urlConn = url.openConnection();
		if (urlConn instanceof HttpURLConnection) {
			final HttpURLConnection httpCon = (HttpURLConnection) urlConn;
			switch (httpCon.getResponseCode()) {
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case 307:
				// Retrieve the real location from the header
				httpCon.disconnect();
				final String location = GeneralUtils.encodeURIString(httpCon.getHeaderField("Location"));
				return new URL(url, location);
			default:
				break;

			}
		}
		return url;
	}
}
