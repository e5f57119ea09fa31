/*
 * Publishes one extension under the schema-type extension point, with the id
 * "xmlschema.source.plugin". When asked for that id, getInstance builds a SchemaTypePlugin that
 * registers XSD as a subtype of XML, with the XSD descriptor. Any other id yields null.
 */
package com.talnoro.schema.spi.xml;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;

import java.util.Arrays;

public class XMLSchemaPlugin extends A3Plugin {
	/**
	 * Pairs the "XSD" label with its icon path, its localized description and the Web category.
	 */
	public static final SchemaTypeDescriptor XSD_SCHEMA_TYPE_DESCRIPTOR = new SchemaTypeDescriptor(
			"XSD", "com/talnoro/schema/xsd/book_green.png", GHMessages.XMLSchemaPlugin_containXsdFiles, SchemaTypeDescriptor.SchemaCategory.Web);
	
	
	private final String DESCRIPTION = GHMessages.XMLSchemaPlugin_supportXmlSchema;
	
	private final A3Extension[] m_extensions = {
			new A3Extension(SchemaTypePlugin.EXTENSION_POINT_ID, "xmlschema.source.plugin")
	};
	
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
	
	public Iterable<A3Extension> getExtensions() {
		// Arrays.asList gives a fixed-size view over the array, so callers cannot add or remove
		// extensions through it.
		return Arrays.asList( m_extensions );
	}

	public Object getInstance(final String extensionID) {
		// equals is called on the argument, so the id must be non-null.
		if (extensionID.equals("xmlschema.source.plugin")) {
			return new SchemaTypePlugin(XMLSchemaSourceConstants.XSD_SCHEMA, XSD_SCHEMA_TYPE_DESCRIPTOR, true, null).superType(XMLSchemaSourceConstants.XML_SCHEMA_TYPE);
		}
		
		return null;
	}
}
