/*
 * Plugs DTD schema support into the A3 plugin system. It advertises two extensions, a schema
 * source type plugin and a schema source template, and getInstance builds the object for each of
 * their IDs. The unique identifier is the runtime class name, so a subclass reports its own name.
 */
package com.talnoro.a3.dtd;

import com.talnoro.a3.a3core.A3Extension;
import com.talnoro.a3.a3core.A3Plugin;
import com.talnoro.a3.xml.schema.XMLSchemaSourceConstants;
import com.talnoro.schema.SchemaSourceTypePlugin;

import java.util.Arrays;

/**
 * This plugin is used to enable support for DTD schemas. It transforms the DTD
 * to an XSD schema and then uses the standard behaviour for XSDs.
 *
 */
public class DTDPlugin extends A3Plugin {

	private final String DESCRIPTION = "Support for DTDs";
	private final String PROVIDER = "Example Software Ltd.";
	private final String VERSION = "1.0.0";

	/**
	 * The second argument of each extension is the ID that getInstance compares against; the two
	 * places must stay in step, or getInstance returns null for that extension.
	 */
	private final A3Extension[] m_extensions = new A3Extension[] {
		new A3Extension("schema.source.plugin", "dtd.source.plugin" ),
		new A3Extension("com.talnoro.a3.a3utils.schema.SchemaSourceTemplate", "dtd.schema.source") };

	@Override
	public String getProvider() {
		return PROVIDER;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public String getUniqueIdentifier() {

		return getClass().getName();
	}

	@Override
	public Iterable<A3Extension> getExtensions() {

		return Arrays.asList( m_extensions );
	}

	@Override
	public Object getInstance( final String extensionID ) {

		// A null extensionID throws a NullPointerException here, and any ID not matched below
		// returns null.
		if (extensionID.equals("dtd.schema.source")) {
			return new DTDSchemaSourceTemplate();
		}

		if (extensionID.equals("dtd.source.plugin")) {
			return new SchemaSourceTypePlugin(XMLSchemaSourceConstants.DTD_SCHEMA, "DTD", "DTDs", "com/talnoro/schema/dtd/book_yellow.png", "This group contains all the DTD files that can be used to create your XML messages.", true, null, null,
					"text/plain", "text/xml") ;
		}


		return null;
	}
}
