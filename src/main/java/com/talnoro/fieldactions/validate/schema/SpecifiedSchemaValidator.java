package com.talnoro.fieldactions.validate.schema;

import com.talnoro.schema.cache.StreamResolver;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Validates an XML document against the given XSD schemas rather than those the document names.
 */
class SpecifiedSchemaValidator extends InlineSchemaValidator {
	private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource"; //$NON-NLS-1$

	private final List<SchemaResolver> schemas;

	SpecifiedSchemaValidator(List<SchemaResolver> schemas) {
		super(resolverOf(schemas));
		this.schemas = schemas;
	}

	/**
	 * Entities are opened through each schema's resolver in turn, the first that can open them wins.
	 */
	private static StreamResolver resolverOf(List<SchemaResolver> schemas) {
		StreamResolver resolver = null;
		for (int i = schemas.size() - 1; i >= 0; i--) {
			StreamResolver next = schemas.get(i).getResolver();
			resolver = resolver == null ? next : new FallbackStreamResolver(next, resolver);
		}
		return resolver;
	}

	@Override
	protected void configure(SAXParser parser) throws SAXException, IOException {
		// With no schemas given, the parser relies on schema locations declared in the document.
		if (!schemas.isEmpty()) {
			InputSource[] sources = new InputSource[schemas.size()];
			for (int i = 0; i < sources.length; i++) {
				sources[i] = schemas.get(i).asInputSource();
			}
			parser.setProperty(JAXP_SCHEMA_SOURCE, sources);
		}
	}
}
