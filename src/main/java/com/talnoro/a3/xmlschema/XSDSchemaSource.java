/*
 * Represents one external XSD location and turns it either into a stored schema or into analysis
 * problems. createSchema transforms the XSD into a Schema, serialises it to the store file and
 * registers that file with the shared schema store, falling back to a cached error schema if any
 * step throws. analyseSource separately compiles the XSD with the JDK schema factory and, when
 * support checking is requested, re-parses it with a namespace-aware SAX parser. The two inner
 * classes carry parser diagnostics into the problems model with line and column positions.
 */
package com.talnoro.a3.xmlschema;

import com.talnoro.a3.xml.schema.ExternalSchemaSource;
import com.talnoro.a3.xml.schema.XMLSchemaSource;
import com.talnoro.a3.xml.schema.XMLSchemaSourceConstants;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSerialiser;
import com.talnoro.schema.SchemaStore;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.xsd.AnalysisContext;
import com.talnoro.schema.xsd.XSDTransformer;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.xml.XMLUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XSD Schema Source.  An XSDSchemaSource represents a location of an
 * XSD (a URI) which, when transformed, will be a single entry in the
 * external schema source repository.
 */
public class XSDSchemaSource extends ExternalSchemaSource {

    /**
     * The extension for Schema files
     */
    public static final String XSD_EXTENSION = "xsd";

    public XSDSchemaSource(Config config, IdentityProvider identityProvider) {
        super(config, identityProvider);
    }

    public XSDSchemaSource(String sourceID) {
        super(sourceID);
    }

    @Override
    public SchemaType getType() {
        return XMLSchemaSourceConstants.XSD_SCHEMA;
    }

    @Override
    public String convertMetaInfo(String info) {
        return XMLSchemaSource.sharedConvertMetaInfo(getID(), info);
    }

    @Override
    protected List<String> createSchema(URL schemaLocationURL,
            URL storeLocationURL, File storeLocationFile,
            SchemaWarningHandler schemaWarningHandler) throws Exception {

        try {
            // The location is run through processURIString and re-parsed as a URL, so the
            // transformer receives the processed form rather than the raw location string.
            URL url = new URL( GeneralUtils.processURIString(schemaLocationURL.toString()));

            XSDTransformer transformer = new XSDTransformer(schemaWarningHandler);
            Schema schema = transformer.transform(url.toURI());
            transformer.clear();

            SchemaSerialiser serialiser = new SchemaSerialiser();
            serialiser.serialise(storeLocationFile, schema);

            // Registration comes after serialisation, so a failure while writing the file skips it
            // and drops into the error path below.
            SchemaStore.getSchemaStore().addSchemaRepoFile(storeLocationURL.toString(), storeLocationFile.getCanonicalPath());
            return schema.getWarnings();

        } catch (Exception e) {
            // Any failure, from URL parsing through registration, lands here. The exception
            // message is appended unless the list is null, the message is null, or the same text
            // is already present; a cached list ["bad type"] with message "bad type" stays at one
            // entry.
            List<String> cachedErrorSchema = createCachedErrorSchema(storeLocationURL, storeLocationFile,  schemaWarningHandler);
            if (cachedErrorSchema != null && e.getMessage() != null && !cachedErrorSchema.contains(e.getMessage())) {
                cachedErrorSchema.add(e.getMessage());
            }
            return cachedErrorSchema;
        }
    }

    @Override
    public void analyseSource(AnalysisContext context, IProgressMonitor monitor) {
        // A missing URI stops analysis at once with a single severity-2 problem.
        URI location = getURI();
        if (location == null) {
            context.getProblemsModel().addProblem(new ExternalSchemaSource.AnalysisProblem(createNullURIErrorString(), 2));
            return;
        }
        // When a static relative base is set, the source URI is resolved against it; "types/a.xsd"
        // against base "file:/p/" becomes "file:/p/types/a.xsd".
        if (StaticSchemaProvider.getRelativeURI() != null) {
            location = StaticSchemaProvider.getRelativeURI().resolve(getURI());
            if (location == null) {
                context.getProblemsModel().addProblem(new ExternalSchemaSource.AnalysisProblem("The location " + getExternalReference() + " could not be resolved", 2));
                return;
            }
        }
        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

        // The handler is attached only when validity analysis is on; otherwise the factory's
        // default error handling applies.
        if (context.isAnalyseValidity()) {
            ValidationErrorHandler errorHandler = new ValidationErrorHandler(context.getProblemsModel());
            factory.setErrorHandler(errorHandler);
        }
        try {
            // Compiling the schema is the validity check and its result is discarded; diagnostics
            // reach the handler while it compiles.
            factory.newSchema(location.toURL());
            // Support analysis reparses the file as plain XML with a content handler that ignores
            // every event, so only parse failures surface.
            if (context.isAnalyseSupport()) {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                // external entities are not needed to check the document can be parsed
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser saxParser;

                saxParser = spf.newSAXParser();
                XMLReader xr = saxParser.getXMLReader();
                xr.setContentHandler(new DefaultHandler());
                // try-with-resources closes the stream even when parse throws.
                try (InputStream in = location.toURL().openStream()) {
                    xr.parse( XMLUtils.createInputSource(in));
                }
            }
        } catch (SAXException e) {
            // validation errors go through the error handler
        } catch (Exception e ) {
            // Failures other than SAXException, such as I/O or parser configuration errors, become
            // one severity-2 problem carrying the exception message.
            context.getProblemsModel().addProblem(new ExternalSchemaSource.AnalysisProblem(e.getMessage(), 2));
        }
    }

    /**
     * Forwards SAX parse diagnostics into the problems model, positioned by line and column. All
     * three callbacks drop messages containing "InvalidRegex", and none rethrows the exception it
     * receives.
     */
    private class ValidationErrorHandler implements ErrorHandler {
        private final ProblemsModel m_problemsModel;

        public ValidationErrorHandler(ProblemsModel problemsModel) {
            m_problemsModel = problemsModel;
        }

        @Override
        public void error(SAXParseException e) throws SAXException {
            String errorMessage = e.getMessage();

            // InvalidRegex problems are not reported
            if (errorMessage.indexOf("InvalidRegex") == -1) {
                int column = e.getColumnNumber();
                int line = e.getLineNumber();

                m_problemsModel.addProblem(new AnalysisProblem(new XSDProblemSource(line, column), errorMessage, 2));
            }
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException {
            String errorMessage = e.getMessage();

            // InvalidRegex problems are not reported
            if (errorMessage.indexOf("InvalidRegex") == -1) {
                int column = e.getColumnNumber();
                int line = e.getLineNumber();

                m_problemsModel.addProblem(new AnalysisProblem(new XSDProblemSource(line, column), errorMessage, 2));
            }
        }

        @Override
        public void warning(SAXParseException e) throws SAXException {
            String errorMessage = e.getMessage();

            // InvalidRegex problems are not reported
            if (errorMessage.indexOf("InvalidRegex") == -1) {
                int column = e.getColumnNumber();
                int line = e.getLineNumber();

                // Warnings are recorded at severity 1, whereas errors and fatal errors use 2.
                m_problemsModel.addProblem(new AnalysisProblem(new XSDProblemSource(line, column), errorMessage, 1));
            }
        }
    }

    private class XSDProblemSource implements ProblemSource {
        private final int m_line;
        private final int m_column;

        public XSDProblemSource(int line, int column) {
            super();
            m_line = line;
            m_column = column;
        }

        @Override
        public String toString() {
            return getExternalReference() + " ( Ln " + m_line + " Col " + m_column + " )";
        }
    }
}
