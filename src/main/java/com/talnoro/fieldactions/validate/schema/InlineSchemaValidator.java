package com.talnoro.fieldactions.validate.schema;

import com.talnoro.fieldactions.ActionResultWriter;
import com.talnoro.schema.cache.StreamResolver;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validates an XML document against the XML schemas that the document itself names
 * (xsi:schemaLocation), reporting each problem through an {@link ActionDefaultHandler}.
 */
class InlineSchemaValidator {
	private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage"; //$NON-NLS-1$
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$

	private final StreamResolver resolver;

	/**
	 * @param resolver opens the entities the parser asks for, or null to let the parser open them.
	 */
	InlineSchemaValidator(StreamResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * Parses and validates the document.
	 *
	 * @return true if no error was reported
	 */
	boolean validate(String xml, ActionResultWriter results) throws SAXException, IOException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(true);
		SAXParser parser = factory.newSAXParser();
		// External entities in the validated document are not resolved
		parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		parser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
		configure(parser);

		ActionDefaultHandler handler = new ActionDefaultHandler(xml, results, resolver);
		try {
			parser.parse(new InputSource(new StringReader(xml)), handler);
		} catch (SAXParseException e) {
			// A fatal error ends the parse; the handler has already reported it.
		}
		return !handler.isError();
	}

	/**
	 * Sets further parser properties before the parse; does nothing here.
	 */
	protected void configure(SAXParser parser) throws SAXException, IOException {
	}
}
