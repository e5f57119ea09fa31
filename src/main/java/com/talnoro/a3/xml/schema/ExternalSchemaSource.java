/*
 * Builds a schema from a location that has to be fetched, keeping a local cached copy registered
 * in the schema store under the location text. refreshSchema resolves the location, picks the
 * cached file or a newly generated file name, and runs processRefresh when a refresh is needed.
 * processRefresh opens the URL, running inside SSLUtils.runSSL with the identity provider when the
 * URL is HTTPS, and then calls the subclass's createSchema. If the URL cannot be opened and
 * nothing is cached yet, an empty schema named DUMMY is written instead. refreshSchema then reads
 * the file back, adds warnings, and stores the file path against the location.
 */
package com.talnoro.a3.xml.schema;

import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaSerialiser;
import com.talnoro.schema.SchemaSourceUtils;
import com.talnoro.schema.SchemaStore;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.xsd.AnalysisContext;
import com.talnoro.ssl.SSLUtils;
import com.talnoro.utils.GHException;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.XSLTTransformer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Schema sources that require yet to be retrieved information in order to be built.
 * This will usually involve some kind of external source, hence the name.
 *
 */
public abstract class ExternalSchemaSource extends AbstractSchemaSource {

    /**
     * Used only for HTTPS fetches; the constructors that take an id leave it null.
     */
    private final IdentityProvider m_identityProvider;

    public ExternalSchemaSource(Config config, IdentityProvider identityProvider) {
        super(config);
        m_identityProvider = identityProvider;
    }

    public ExternalSchemaSource(String id, Config config){
        super(id, config);
        m_identityProvider=null;
    }

    public ExternalSchemaSource(String id){
        super(id);
        m_identityProvider=null;
    }

    @Override
    public Schema refreshSchema(SchemaWarningHandler handler) throws Exception{
        URI locationURI = getURI();
        if (locationURI == null) {
            throw new Exception(createNullURIErrorString());
        } else  if(StaticSchemaProvider.getRelativeURI() != null){
            locationURI = StaticSchemaProvider.getRelativeURI().resolve(getURI());
        }

        if (locationURI != null) {
            File schemaFile = null;

            // Encoded spaces are decoded before the lookup, so "a%20b.xsd" and "a b.xsd" share one
            // cache entry.
            String url = StringUtils.replace(locationURI.toString(), "%20", " ");

            String filename = SchemaStore.getSchemaStore().getSchemaRepoFile(url);
            if (filename != null) {
                schemaFile = new File(filename);
            } else {
                // No cached copy exists yet, so a fresh file is allocated and the refresh is
                // forced to fill it.
                schemaFile = new File(SchemaStore.getSchemaStore().generateFileName());
                setNeedsRefresh(true);
            }

            List<String> warnings = new ArrayList<String>();

            if (isNeedsRefresh()) {
                warnings.addAll(processRefresh(url, schemaFile, handler));
            }

            Schema schema = SchemaSourceUtils.extractSchema(schemaFile.toURI());
            if (schema != null) {

                // An empty placeholder from createCachedErrorSchema is named DUMMY, so it does not
                // also produce the "no root level messages" warning.
                if (schema.getRootsChild().getChildCount() == 0 && !"DUMMY".equals(schema.getName())) {
                    warnings.add("No root level messages were defined in the schema " + this.getType() + " '" + this.getDisplayName() + "'.");
                }

                // Recording the canonical path lets the next refresh find this file without
                // fetching again.
                SchemaStore.getSchemaStore().addSchemaRepoFile(url, schemaFile.getCanonicalPath());

                schema.setName(getID());
                schema.setWarnings(warnings);

                return schema;
            }
            else {
                // When the file yields no schema, all collected warnings are joined one per line
                // into the thrown exception's message.
                StringBuilder b=new StringBuilder();
                for(String s : warnings) {
                    b.append(s);
                    b.append('\n');
                }

                throw new GHException(b.toString());
            }
        }
        return null;
    }

    /**
     * Returns the warnings gathered while fetching. The needs-refresh flag is cleared when the
     * fetch completes or the URL cannot be opened.
     */
    protected List<String> processRefresh(final String input, final File gscFile, final SchemaWarningHandler handler) throws Exception {
        List<String> warnings = new ArrayList<String>();

        String spaceString = "%20";
        String locator = input;
        if(locator.indexOf(spaceString) > 0){
            locator = StringUtils.replace(locator, spaceString, " ");
        }

        if(locator == null){
            throw new GHException("No URL is specified");
        }

        // A locator that is not a valid URL raises MalformedURLException to the caller of
        // refreshSchema.
        final URL urlLoc = new URL(locator);

        // HTTPS fetches run inside runSSL with this source's identity provider; exceptions thrown
        // inside that runnable are rethrown wrapped in a RuntimeException.
        if (SSLUtils.isHTTPS(urlLoc)) {
            Runnable runnable = X_getRefreshRunnable(urlLoc, warnings, gscFile, handler);
            SSLUtils.runSSL(urlLoc, m_identityProvider, runnable);
        } else {
            X_processRefresh(urlLoc, warnings, gscFile, handler);
        }

        return warnings;
    }

    /**
     * Receives the same URL as both url and location from X_processRefresh; the returned warnings
     * are added to the refresh result.
     */
    protected abstract List<String> createSchema(URL url, URL location, File gscFile, SchemaWarningHandler handler) throws Exception;

    /**
     * Passes each failed URI known to XSLTTransformer to the handler, always with a null second
     * argument.
     */
    protected void processURLConnectionFailures(SchemaWarningHandler handler) {
        Map<URI, String> failedConnections = XSLTTransformer.getFailedURLConnections();

        for (Map.Entry<URI, String> entry : failedConnections.entrySet()) {
            handler.addURLConnectionFailure(entry.getKey(), null);
        }
    }

    /**
     * Create an empty schema, store it for the given location and return its warnings,
     * used when no schema object could be created on this occasion.
     *
     * @return A list of warnings.
     */
    protected List<String> createCachedErrorSchema(URL location, File gscFile, SchemaWarningHandler handler) throws Exception {
        // The dummy schema is serialised into the target file and registered, so the caller reads
        // it back as a valid but empty schema.
        Schema schema = createDummySchema();

        SchemaSerialiser serialiser = new SchemaSerialiser();
        serialiser.serialise(gscFile, schema);

        SchemaStore.getSchemaStore().addSchemaRepoFile(location.toString(), gscFile.getCanonicalPath());

        return schema.getWarnings();
    }

    protected Schema createDummySchema() {
        Schema schema = SchemaElementFactory.createSchema();
        schema.setName("DUMMY");

        return schema;
    }

    protected String createNullURIErrorString() {
        return "Either no location was specified or the resource has not been saved.";
    }

    /**
     * Source types 102 and 104 are shown as formatted URL strings, falling back to the raw URI
     * when it cannot become a URL; any other type is shown as an absolute file path.
     */
    public String getExternalReference() {
        URI uri = getURI();
        if (uri == null){
            return "No Schema location has been given";
        }
        if(getSourceType() != 102 && getSourceType() != 104){
            return new File(uri).getAbsolutePath();
        } else {
            try {
                return GeneralUtils.formatURIString(uri.toURL().toString());
            } catch (MalformedURLException e) {
                return GeneralUtils.formatURIString(uri.toString());
            }
        }
    }

    /**
     * Final so that subclasses change analysis through analyseSource; type 103 is never analysed.
     */
    public final void analyseSchemaSource(AnalysisContext context, IProgressMonitor monitor) {
        if (getSourceType() != 103) {
            analyseSource(context, monitor);
        }
    }

    /**
     * Default does nothing; subclasses override it to report analysis problems.
     */
    public void analyseSource(AnalysisContext context, IProgressMonitor monitor){}

    /**
     * Problem source whose display text is the schema's external reference, so reported problems
     * name the location.
     */
    protected class SchemaProblemSource implements ProblemSource {
        @Override
        public String toString() {
            return getExternalReference();
        }
    }

    /**
     * Problems built with the two-argument constructor use a SchemaProblemSource for this schema
     * source.
     */
    public class AnalysisProblem extends AbstractProblem {
        public AnalysisProblem(String report, int severity) {
            super(new SchemaProblemSource(), report, severity);
        }

        public AnalysisProblem(ProblemSource src, String report, int severity) {
            super(src, report, severity);
        }

        @Override
        public String getTypeDescription() {
            return "Schema analysis problem";
        }
    }

    /**
     * Runnable cannot throw checked exceptions, so any exception from the fetch is wrapped in a
     * RuntimeException.
     */
    private Runnable X_getRefreshRunnable(final URL urlLoc, final List<String> warnings,
            final File gscFile, final SchemaWarningHandler handler) throws Exception {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    X_processRefresh(urlLoc, warnings, gscFile, handler);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * The stream is opened only to check that the URL is reachable and is closed in the finally
     * block before createSchema runs.
     */
    private void X_processRefresh(URL urlLoc, List<String> warnings, File gscFile,
            SchemaWarningHandler handler) throws Exception {
        InputStream is = null;
        try {
            is = urlLoc.openStream();
        } catch (IOException e) {
            String notFound = "The URL \"" + urlLoc.toString()
                    + "\" could not be accessed";
            warnings.add(notFound);

            // An existing cached file is kept; the placeholder is written only when nothing is
            // cached, so a later read still returns the last good copy.
            if(SchemaStore.getSchemaStore().getSchemaRepoFile(urlLoc.toString()) == null){
                List<String> errorList = createCachedErrorSchema(urlLoc, gscFile, handler);
                warnings.addAll(errorList);
            }
            setNeedsRefresh(false);
            return;
        } finally {
            X_closeStream(is);
        }

        warnings.addAll(createSchema(urlLoc, urlLoc, gscFile, handler));
        setNeedsRefresh(false);
    }

    /**
     * Tolerates a null stream, as when openStream threw, and ignores close failures.
     */
    private void X_closeStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

}
