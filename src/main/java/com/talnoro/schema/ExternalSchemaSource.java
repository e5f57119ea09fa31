/*
 * Loads a schema from an external location given by a URI, optionally read through a registry, and
 * leaves the parsing itself to subclasses through createSchema. The config constructor restores
 * the location and the source type (from "sourceType", else "locationtype"). For UDDI sources it
 * also restores the registry keys, the headers and the decrypted basic-auth credentials.
 * refreshSchema resolves the URI against StaticSchemaProvider's relative URI, and processRefresh
 * then starts a proxy, runs a CreateSchemaRunnable either directly or under the identity's SSL
 * context, stops the proxy and rethrows whatever the runnable caught. The runnable installs a
 * JVM-wide default Authenticator, opens the location, calls createSchema, then clears the
 * authenticator and marks the source not stale.
 */
package com.talnoro.schema;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionUtils;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.cache.HandlingStreamResolver;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.cache.StreamSchemaSource;
import com.talnoro.ssl.RestorableSSLContext;
import com.talnoro.ssl.SSLUtils;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;
import com.talnoro.utils.xml.UnicodeReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

public abstract class ExternalSchemaSource extends StreamSchemaSource{

	/**
	 * Config keys that the constructor reads for UDDI sources only.
	 */
	public static final String UDDI_REGISTRY_RESOURCE_CF = "registryResource"; //$NON-NLS-1$
	public static final String UDDI_REGISTRY_SERVICE_CF = "registryServiceKey"; //$NON-NLS-1$
	public static final String UDDI_REGISTRY_EXTERNAL_LINK_CF = "registryExternalLinkKey"; //$NON-NLS-1$
	public static final String UDDI_REGISTRY_USERNAME_CF = "registryUsername"; //$NON-NLS-1$
	public static final String UDDI_REGISTRY_PASSWORD_CF = "registryPassword"; //$NON-NLS-1$
	public static final String UDDI_REGISTRY_HEADER1 = "registryHeader1"; //$NON-NLS-1$
	public static final String UDDI_REGISTRY_HEADER2 = "registryHeader2"; //$NON-NLS-1$
    /**
     * Of these name prefixes, only APIM_NAME_PREFIX_CF is tested in this class, against the
     * external link key in processRefresh.
     */
    public static final String WSRR_NAME_PREFIX_CF = "WSRR|"; //$NON-NLS-1$
    public static final String UDDI_NAME_PREFIX_CF = "UDDI|"; //$NON-NLS-1$
	public static final String APIM_NAME_PREFIX_CF = "APIM|"; //$NON-NLS-1$
    public static final String ZCON_NAME_PREFIX_CF = "ZCON|"; //$NON-NLS-1$

	/**
	 * Credentials handed to BasicAuthenticator when no identity is selected; only the config
	 * constructor sets them, and the password stays null when decryption fails.
	 */
	private String m_basicAuthUsername = null;
	private String m_basicAuthPassword = null;

	/**
	 * Both are null when the source is built from an id alone; a null identity provider makes
	 * setupBasicAuthentication fall back to the basic credentials.
	 */
	private final IdentityProvider      m_identityProvider;
	private final ProxyExtension.ProxyDefinition		m_proxyDefinition;

	/**
	 * Registry data for UDDI sources: the external link key decides the SSL handling in
	 * processRefresh, and a non-null header skips the stream probe in CreateSchemaRunnable.
	 */
	private String				m_registryResourceID;
	private String				m_registryServiceKey;
	private String				m_registryExternalLinkKey;
	private String				m_registryHeader1;
	private String				m_registryHeader2;

	/**
	 * The location is read only when the superclass constructor has not already set a URI, and the
	 * source type changes only when a configured type differs from the current one.
	 */
	public ExternalSchemaSource(final Config config, final IdentityProvider identityProvider, final ProxyExtension.ProxyDefinition proxyDefinition) {
		super(config);

		m_identityProvider = identityProvider;
		m_proxyDefinition = proxyDefinition;

		if (getURI() == null) {
			final String loc = config.getString("locationURI"); //$NON-NLS-1$
			setURI(loc);
		}

		LocationType type = config.getEnum(LocationType.class, "sourceType"); //$NON-NLS-1$
		if (type == null) {
			// Fall back to the older "locationtype" key
			type = config.getEnum(LocationType.class,"locationtype"); //$NON-NLS-1$
		}

		if ((type != null) && (type != getSourceType())) {
			setSourceType(type);
		}
		// Registry fields are loaded only for UDDI; for other types they keep their defaults
		// unless the public setters are called.
		if (type == LocationType.UDDI) {
			// There may also be some persisted back office identifiers
			setRegistryResourceID(config.getString(UDDI_REGISTRY_RESOURCE_CF));
			setRegistryServiceKey(config.getString(UDDI_REGISTRY_SERVICE_CF));
			setRegistryExternalLinkKey(config.getString(UDDI_REGISTRY_EXTERNAL_LINK_CF));
			setRegistryHeader1(config.getString(UDDI_REGISTRY_HEADER1));
			setRegistryHeader2(config.getString(UDDI_REGISTRY_HEADER2));
			// And persisted authentication
			setBasicAuthUsername(config.getString(UDDI_REGISTRY_USERNAME_CF, null));

			// A stored password that fails to decrypt is printed to stderr and stored as null;
			// with no stored password the setter is never called and the field stays null.
			final String encodedPassword = config.getString(UDDI_REGISTRY_PASSWORD_CF);
			if (encodedPassword != null) {
				String password = null;
				try {
					password = Password.decrypt(encodedPassword);
				} catch (final InvalidPasswordException e) {
					e.printStackTrace();
				} catch (final UnknownAlgorithmException e) {
					e.printStackTrace();
				}

				setBasicAuthPassword(password);
			}
		}
	}

	/**
	 * No identity provider or proxy definition is set, and the basic credentials stay null, so
	 * startProxy receives null during a refresh.
	 */
	public ExternalSchemaSource(final String id) {
		super(id);
		m_identityProvider = null;
		m_proxyDefinition = null;
	}

	/**
	 * Records, as project-relative strings, every location the subclass opens while building the
	 * schema, but only if the schema URI itself lies under the project root. URI.relativize
	 * returns its argument unchanged when it is outside the root, and both checks rely on that.
	 * For example, with root file:/p/ and schema file:/p/a/s.xsd, a/s.xsd is recorded, while an
	 * import of file:/q/t.xsd is opened but not recorded. The schema is built with a null handler
	 * only to trigger the opens, and the result is discarded.
	 */
	public Set<String> getInProjectFileReferences(final URI projectRootURI) throws Exception {
		final Set<String> refs = new HashSet<String>();

		final URI schemaURI = getURI();
		final URI projectRelURI = projectRootURI.relativize(schemaURI);
		if (!projectRelURI.equals(schemaURI)) {
			final StreamResolver delegate = getStreamResolver();
			// Wraps the source's own resolver so that each open is recorded first and then
			// delegated unchanged.
			final StreamResolver res = new StreamResolver() {
				public InputStream open(final URI uri) throws IOException {
					final URI rel = projectRootURI.relativize(uri);
					if (!rel.equals(uri)) {
						refs.add(rel.toString());
					}
					return delegate.open(uri);
				}
			};

			createSchema(getURI(), null, res);
		}
		return refs;
	}

	/**
	 * Throws when no URI is set. A relative location such as s.xsd resolved against file:/w/
	 * becomes file:/w/s.xsd before loading. A schema with no roots is still returned, with a
	 * warning added, and it is named after the source id.
	 */
	@Override
	protected Schema refreshSchema(final SchemaWarningHandler handler, final StreamResolver resolver) throws Exception {
		// we can't live without a URI
        URI locationURI = getURI();
		if (locationURI == null) {
			throw new Exception(createNullURIErrorString());
		}

		// modify this URI if required
		if( StaticSchemaProvider.getRelativeURI() != null ) {
            locationURI = StaticSchemaProvider.getRelativeURI().resolve( locationURI );
		}

        // create the schema
        final Schema schema = processRefresh(locationURI, handler, resolver);

        // and its default properties
        if( schema.getRoots().getChildrenRO().isEmpty()) {
        	schema.getWarnings().add( getNoRootsMessage());
        }

        schema.setName( getID() );
		return schema;
	}

	/**
	 * Fills the schema type and the display name into the warning text; subclasses may override
	 * it.
	 */
	protected String getNoRootsMessage() {
		return MessageFormat.format( GHMessages.ExternalSchemaSource_noRootMsgDefined, getType(), getDisplayName() );
	}

	/**
	 * The proxy is started from getURI() rather than from the resolved uri, and the finally block
	 * stops it even when SSL setup or the runnable throws. The runnable captures createSchema
	 * failures instead of throwing them out of run, so they surface only after the proxy has
	 * stopped.
	 */
	private Schema processRefresh(final URI uri, final SchemaWarningHandler handler, final StreamResolver resolver) throws Exception {
		CreateSchemaRunnable runnable = new CreateSchemaRunnable(this, resolver, handler, uri);

		ProxyExtension.ProxyInstance proxy = null;
		try {
			proxy = ProxyExtensionUtils.startProxy(getURI(), m_proxyDefinition);

			// HTTPS runs under the selected identity's SSL context, except for UDDI sources whose
			// external link key starts with "APIM|". A missing external link key does not count
			// as starting with it.
			if (SSLUtils.isHTTPS(uri.toURL()) &&
			   !(getSourceType() == LocationType.UDDI && m_registryExternalLinkKey != null && m_registryExternalLinkKey.startsWith(APIM_NAME_PREFIX_CF))) {
				// The schema load happens inside this call, which receives the identity provider
				// even when it is null.
				SSLUtils.runUsingIdentityForUrl(uri.toURL(), m_identityProvider, runnable);
			} else {
				runnable.run();
			}
		} finally {
			ProxyExtensionUtils.stopProxy(proxy);
		}
		
		// Rethrows the captured failure; otherwise it returns the schema stored by run, which is
		// null only if createSchema returned null.
		if (runnable.getException() != null) {
			throw runnable.getException();
		}
		return runnable.getSchema();
	}

	/**
	 * Wraps the createSchema call in a Runnable so it can be passed to the SSL helper; the result
	 * and any exception go into fields that processRefresh reads after run returns.
	 */
	private static final class CreateSchemaRunnable implements Runnable {
		private Schema schema;
		private Exception exception;
		private final ExternalSchemaSource source;
		private final StreamResolver resolver;
		private final SchemaWarningHandler handler;
		private final URI uri;

		private CreateSchemaRunnable(final ExternalSchemaSource source, final StreamResolver resolver, final SchemaWarningHandler handler, final URI uri) {
			this.source = source;
			this.resolver = resolver;
			this.handler = handler;
			this.uri = uri;
		}

		public Schema getSchema() {
			return schema;
		}

		public Exception getException() {
			return exception;
		}

		/**
		 * The default Authenticator is installed before any stream is opened, and the finally
		 * block clears it and resets the stale flag whether or not loading succeeded.
		 */
		public void run() {

			RestorableSSLContext context = null;

			try {
				source.setupBasicAuthentication();

				// registry headers set: skip the preliminary open of the stream
				boolean connectToWSO2 = source.m_registryHeader1 != null || source.m_registryHeader2 != null;

				if (!connectToWSO2) {
					// Opens and at once closes the location, so a failure to open is caught here
					// before createSchema runs.
					try (InputStream is = resolver.open(uri);) {
					}
				}

				schema = source.createSchema(uri, handler, resolver);
			} catch (final Exception e) {
				exception = e;
			} finally {
				source.teardownBasicAuthenticationContext(context);
				source.setStale(false);
			}
		}
	}

	/**
	 * Creates the schema from the given location
	 *
	 * @param uri Resource location to retrieve from.
	 * @param handler error handler
	 * @param resolver opens the streams for the schema
	 * @return the Schema object
	 * @throws Exception
	 */
	protected abstract Schema createSchema(URI uri, SchemaWarningHandler handler, StreamResolver resolver) throws Exception;

	/**
	 * Message that refreshSchema throws with when no URI is set; subclasses may override it.
	 */
	protected String createNullURIErrorString() {
		return GHMessages.ExternalSchemaSource_noLocatSpecifedOrResourcsNotSaved;
	}

	public IdentityProvider getIdentityProvider() {
		return m_identityProvider;
	}

	public ProxyExtension.ProxyDefinition getProxyDefinition() {
		return m_proxyDefinition;
	}

	public String getBasicAuthUsername() {
		return m_basicAuthUsername;
	}

	public String getBasicAuthPassword() {
		return m_basicAuthPassword;
	}

	public String getRegistryHeader1() {
		return m_registryHeader1;
	}

	public String getRegistryHeader2() {
		return m_registryHeader2;
	}

	public void setRegistryHeader2(String header) {
		m_registryHeader2 = header;
	}

	public void setRegistryHeader1(String header) {
		m_registryHeader1 = header;
	}

	private void setBasicAuthUsername(final String basicAuthUsername) {
		m_basicAuthUsername = basicAuthUsername;
	}

	private void setBasicAuthPassword(final String basicAuthPassword) {
		m_basicAuthPassword = basicAuthPassword;
	}

	public String getRegistryResourceID() {
		return m_registryResourceID;
	}

    public void setRegistryResourceID(final String registryResourceName) {
		m_registryResourceID = registryResourceName;
	}

    public void setRegistryServiceKey(final String registryResourceKey) {
		m_registryServiceKey = registryResourceKey;
	}

    public String getRegistryServiceKey() {
    	return m_registryServiceKey;
    }

    public void setRegistryExternalLinkKey(final String registryExternalLinkKey) {
		m_registryExternalLinkKey = registryExternalLinkKey;
	}

    public String getRegistryExternalLinkKey() {
    	return m_registryExternalLinkKey;
    }

    /**
     * URL and UDDI sources give the formatted URL text, or the raw URI text when the URI cannot
     * become a URL. Any other type must hold a file URI, because File(URI) rejects anything else.
     */
    public final String getExternalReference() {
		final URI uri = getURI();
		if( uri == null ) {
			return GHMessages.ExternalSchemaSource_notGiveSchemaLocation;
		}

		if (getSourceType() == LocationType.URL || getSourceType() == LocationType.UDDI) {
			try {
				return GeneralUtils.formatURIString( uri.toURL().toString() );
			} catch (final MalformedURLException e) {
				return GeneralUtils.formatURIString( uri.toString() );
			}
		} else {
			return new File(uri).getAbsolutePath();
		}
	}

	/**
	 * Sets up the basic auth context with this source's user and password
	 */
	public void setupBasicAuthentication() {
		// A selected identity takes precedence and installs a ScopedAuthenticator registered for
		// this source's URI. Otherwise the basic credentials are used only if BasicAuthenticator
		// reports them valid. With neither, the JVM-wide default is left as it was.
		Authenticator authenticator = null;

		if (m_identityProvider != null && m_identityProvider.getSelectedIdentity() != null) {
			ScopedAuthenticator scopedAuthenticator = new ScopedAuthenticator();
			scopedAuthenticator.registerIdentityProvider(getURI(), m_identityProvider);

			authenticator = scopedAuthenticator;
		} else {
			BasicAuthenticator basicAuthenticator = new BasicAuthenticator(getBasicAuthUsername(), getBasicAuthPassword());

			if (basicAuthenticator.isValid()) {
				authenticator = basicAuthenticator;
			}
		}

		if (authenticator != null) {
			Authenticator.setDefault(authenticator);
		}
	}

	/**
	 * Clears the default authenticator and restores the given SSL context
	 *
	 * @param ssContext
	 */
	public void teardownBasicAuthenticationContext(RestorableSSLContext ssContext) {
		// Clears the JVM-wide default whoever installed it; an SSL context is restored only when
		// one is passed.
		Authenticator.setDefault(null);
		if (ssContext != null) {
			ssContext.restore();
		}
	}

	@Override
	public StreamResolver getStreamResolver() {
		// UDDI sources read through a UDDIStreamResolver that is given this source; every other
		// type gets a plain URIStreamResolver.
		if (getSourceType() == LocationType.UDDI) {
			return new UDDIStreamResolver(this);
		} else {
			return new URIStreamResolver();
		}
	}

	/**
	 * Reads a preview of the first 100 lines of the URI using this source's stream resolver
	 * @param uri
	 * @return The first 100 lines of the given URI
	 * @throws IOException
	 */
	public String read(final URI uri) throws IOException {
		final StreamResolver resolver = getStreamResolver();
		return getPreviewText( uri, resolver);
	}

	/**
	 * Creates a preview of the first 100 lines in the given URI
	 *
	 * @param uri
	 * @return The first 100 lines of the given URI
	 * @throws IOException
	 */
	public static String createTextPreview(final URI uri) throws IOException {
		final StreamResolver resolver = new URIStreamResolver();
		return getPreviewText(uri, resolver);
	}

	/**
	 * Reads through a HandlingStreamResolver, decodes with UnicodeReader using UTF-8, and closes
	 * the reader with try-with-resources. Each kept line is returned with a trailing newline, so
	 * an empty stream yields an empty string.
	 */
	private static String getPreviewText(URI uri, StreamResolver resolver) throws IOException {
		final HandlingStreamResolver hsr = new HandlingStreamResolver(resolver);
		return hsr.open(uri, new StreamHandler<String>() {
			private static final int PREVIEW_LINES = 100;

			@Override
			public String read(URI uri, InputStream is, StreamResolver streamResolver) throws IOException {
				final StringBuffer b = new StringBuffer();
				try (final BufferedReader br = new BufferedReader(new UnicodeReader(is, StandardCharsets.UTF_8.name()))) {
					String buf;
					int count = 0;
					while ((buf = br.readLine()) != null && count < PREVIEW_LINES) {
						b.append(buf + "\n"); //$NON-NLS-1$
						count++;
					}
				}
				return b.toString();
			}});
	}
}
