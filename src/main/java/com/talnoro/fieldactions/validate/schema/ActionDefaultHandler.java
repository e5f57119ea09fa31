/*
 * Collects SAX diagnostics from schema validation into an ActionResultWriter, and resolves
 * external entities through an optional StreamResolver. Warnings and errors whose message starts
 * with an ignored prefix are dropped. Other errors are reported as warnings that carry the line,
 * the column and the text of the offending line from the XML string, and they set the isError
 * flag, which callers read once parsing ends. Fatal errors take the same reporting path before the
 * default handler throws them, which ends the parse.
 */
package com.talnoro.fieldactions.validate.schema;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionResultWriter;
import com.talnoro.schema.cache.StreamResolver;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class ActionDefaultHandler extends DefaultHandler
{
	private final ActionResultWriter results;
	private final String xml;
	private boolean isError;
	private final StreamResolver resolver;
	/**
	 * Messages that start with any of these prefixes are skipped by both warning and error.
	 */
	private static final List<String> IGNORED_MESSAGE_PREFIXES = Collections.unmodifiableList(Arrays.asList("sch-props-correct"));

	public ActionDefaultHandler(String xml, ActionResultWriter results, StreamResolver resolver)
	{
		this.results = results;
		this.xml = xml;
		this.resolver = resolver;
	}

	@Override
	public void warning(SAXParseException e)
	{
		if( isIgnoredMessage( e.getMessage() ) ) {
			return;
		}

		results.warning(MessageFormat.format(GHMessages.SchemaAction_warning, e.getMessage()));
	}

	@Override
	public void error(SAXParseException e)
	{
		if( isIgnoredMessage( e.getMessage() ) ) {
			return;
		}
		// Errors are written through results.warning, not as failures; callers tell a failed parse
		// by isError. The nested template carries the line, the column, the parser text and the
		// source line.
		results.warning(MessageFormat.format(GHMessages.SchemaAction_parseError,
				GHMessages.SchemaAction_xml, MessageFormat.format(GHMessages.SchemaAction_errorInLine,
						new Object[] { Integer.valueOf(e.getLineNumber()),
								Integer.valueOf(e.getColumnNumber()), e.getMessage(), getTextOfLineContainingError(e, this.xml) }),
				""));
		// Set only after an error that is not ignored, so ignored messages never mark the parse as
		// failed.
		setError(true);
	}

	private static String getTextOfLineContainingError(SAXParseException e, String xml)
	{
		StringTokenizer st = new StringTokenizer(xml, "\n", true);

		String strLine = "";

		int lineNumber = e.getLineNumber();
		while (st.hasMoreTokens() && lineNumber > 0)
		{
			String token = st.nextToken();
			if( "\n".equals( token ) ) {
				lineNumber--;
				if( lineNumber > 0 ) {
					strLine = "";
				}
			} else {
				strLine = token;
			}
		}
		return strLine;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException
	{
		// Reporting comes first so the issue is recorded and isError is set; the default
		// fatalError then throws the exception.
		error(exception);
		super.fatalError(exception);
	}

	public boolean isError()
	{
		return this.isError;
	}

	public void setError(boolean isError)
	{
		this.isError = isError;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
	{
		// With no resolver the default handler's behaviour applies, which returns null and lets
		// the parser open the entity itself.
		if( this.resolver == null ) {
			return super.resolveEntity(publicId, systemId);
		}
		try
		{
			// The system id is parsed as a URI and opened through the resolver, and a malformed id
			// becomes a SAXException. The system id is kept on the source so relative references
			// inside the entity resolve against it.
			InputSource inputSource = new InputSource(this.resolver.open(new URI(systemId)));
			inputSource.setSystemId(systemId);
			return inputSource;
		}
		catch (URISyntaxException e) {
			throw new SAXException( e );
		}
	}

	protected static boolean isIgnoredMessage(String message)
	{
		for( String ignoredPrefix : IGNORED_MESSAGE_PREFIXES ) {
			if( message.startsWith( ignoredPrefix ) ) {
				return true;
			}
		}

		return false;
	}
}
