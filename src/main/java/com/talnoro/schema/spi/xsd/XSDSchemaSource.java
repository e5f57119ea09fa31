/*
 * An external schema source for XSD files. createSchema builds a Schema from a URI through
 * XSDTransformer. analyseSource checks that the location resolves, compiles it with the JAXP
 * SchemaFactory for the W3C schema language, and can also re-read it with a plain SAX parser.
 * Problems go into the context's ProblemsModel. With validity analysis on, the inner
 * ValidationErrorHandler turns parser reports into problems tagged with line and column through
 * XSDProblemSource.
 */
package com.talnoro.schema.spi.xsd;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.schema.AnalyseSchemaSource;
import com.talnoro.schema.ExternalSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.spi.xml.XMLSchemaSource;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.schema.spi.xsd.internal.AnalysisContext;
import com.talnoro.schema.spi.xsd.internal.XSDTransformer;
import com.talnoro.utils.xml.XMLUtils;

import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XSDSchemaSource extends ExternalSchemaSource implements AnalyseSchemaSource {
	
	/**
	 * The file extension XSDSchemaSourceTemplate links to this source type.
	 */
	public static final String XSD_EXTENSION = "xsd"; //$NON-NLS-1$
	
	public XSDSchemaSource(final Config config,
				final IdentityProvider identityProvider,
				final ProxyExtension.ProxyDefinition proxyDefinition) {
		super(config, identityProvider, proxyDefinition);
	}

	@Override
	public SchemaType getType() {
		return XMLSchemaSourceConstants.XSD_SCHEMA;
	}

	@Override
	public String convertMetaType(final String metaInfo) {
		// Shares XMLSchemaSource's conversion, resolving definitions against this source's own id.
		return XMLSchemaSource.sharedConvertMetaInfo(getID(), metaInfo);
	}
	
	@Override
	protected Schema createSchema(final URI uri, final SchemaWarningHandler warningHandler, final StreamResolver streamResolver) throws Exception {
		XSDTransformer transformer = new XSDTransformer(warningHandler, streamResolver);
		try {
			return transformer.transform(uri);
		} finally {
			// Runs in finally so the transformer is cleared whether transform returns or throws.
			transformer.clear();
		}
	}


	@Override
	public void analyseSource(final AnalysisContext analysisContext, final IProgressMonitor mon) {
		
		URI locationURI = getURI();
		if(locationURI==null){
			// A missing location is recorded at level 2, the level used for parse errors, and
			// analysis stops.
			analysisContext.getProblemsModel().addProblem(new AnalysisProblem(this, createNullURIErrorString(), 2));
			return;
		}
		
		if (StaticSchemaProvider.getRelativeURI()!=null) {
			// With a base URI set, the location is resolved against it, e.g. base file:/work/ and
			// schemas/a.xsd give file:/work/schemas/a.xsd.
			locationURI = StaticSchemaProvider.getRelativeURI().resolve(getURI());
			if (locationURI==null) {
				analysisContext.getProblemsModel().addProblem(new AnalysisProblem(this, MessageFormat.format(GHMessages.XSDSchemaSource_notResolvedLocation, this.getExternalReference()), 2));
				return;
			}				
		}
		
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$
		// Without this handler the factory's default behaviour applies: the first error throws a
		// SAXParseException, which the SAXException catch below swallows. That also skips the
		// support parse.
		if (analysisContext.isAnalyseValidity()) {
			ValidationErrorHandler veh = new ValidationErrorHandler(analysisContext.getProblemsModel());
			factory.setErrorHandler(veh);
		}
		
		try {
			// An empty value allows no protocol for fetching external DTDs while compiling.
			factory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			// The compiled schema is discarded; the call only serves to surface errors.
			factory.newSchema(locationURI.toURL());
			
			// A second pass reads the document with a no-op content handler. The three features
			// turn off external general entities, external parameter entities and external DTD
			// loading.
			if (analysisContext.isAnalyseSupport()) {
			
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				XMLReader reader = spf.newSAXParser().getXMLReader();
				reader.setContentHandler(new DefaultHandler());
				// try-with-resources closes the stream whether the parse succeeds or throws.
				try (InputStream in = locationURI.toURL().openStream()) {
					reader.parse(XMLUtils.createInputSource(in));
				}
			}
		} catch(SAXException exc) {
			//ignore SAX errors
		} catch (Exception e) {
			// Other failures, such as a URI that cannot become a URL or an I/O error, are recorded
			// with the exception's message.
			analysisContext.getProblemsModel().addProblem(new AnalysisProblem(this, e.getMessage(), 2));
		}
	}
	
	/**
	 * Labels a problem with the source's external reference and position, e.g. "a.xsd ( Ln 3 Col 7
	 * )".
	 */
	private class XSDProblemSource implements ProblemSource {
		
		private final int m_line;
		private final int m_column;

		
		public XSDProblemSource(final int line, final int column) {
			m_line = line;
			m_column = column;
		}		
		
		@Override
		public String toString() {			
			return getExternalReference() + " ( Ln " + m_line + " Col " + m_column + " )"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}
		
	/**
	 * Turns each parser report into a problem and never rethrows. Reports whose message contains
	 * "InvalidRegex" are dropped. Errors and fatal errors use level 2 and warnings use level 1.
	 */
	private class ValidationErrorHandler implements ErrorHandler {
		
		private final ProblemsModel m_problemsModel;
		
		public ValidationErrorHandler(final ProblemsModel problemsModel) {
			m_problemsModel = problemsModel;
		}
		
		@Override
		public void error(final SAXParseException exception) throws SAXException {
			String message = exception.getMessage();
			if (message.indexOf("InvalidRegex")==-1) { //$NON-NLS-1$
				int c = exception.getColumnNumber();
				int l = exception.getLineNumber();
				m_problemsModel.addProblem(new AnalysisProblem(new XSDProblemSource(l, c), message, 2));
			}
		}

		@Override
		public void fatalError(final SAXParseException exception) throws SAXException {
			String message = exception.getMessage();
			if (message.indexOf("InvalidRegex")==-1) { //$NON-NLS-1$
				int c = exception.getColumnNumber();
				int l = exception.getLineNumber();
				m_problemsModel.addProblem(new AnalysisProblem(new XSDProblemSource(l, c), message, 2));
			}
		}

		@Override
		public void warning(final SAXParseException exception) throws SAXException {
			String message = exception.getMessage();
			if (message.indexOf("InvalidRegex")==-1) { //$NON-NLS-1$
				int c = exception.getColumnNumber();
				int l = exception.getLineNumber();
				// Warnings are recorded at level 1, below the level 2 used for errors.
				m_problemsModel.addProblem(new AnalysisProblem(new XSDProblemSource(l, c), message, 1));
			}
		}
	}
}
