/*
 * Registers XML Schema support with the plugin host: the extension table pairs each extension
 * point with an ID, and getInstance builds the object for an ID when asked. The host reads the
 * descriptive getters and getExtensions, then requests the two listed IDs, receiving either a
 * template that creates XSD sources and their panels or a source-type descriptor for groups of XSD
 * files.
 */
package com.talnoro.a3.xmlschema;

import com.talnoro.a3.a3core.A3Extension;
import com.talnoro.a3.a3core.A3Plugin;
import com.talnoro.a3.xml.schema.XMLSchemaSourceConstants;
import com.talnoro.schema.SchemaSourceTypePlugin;

import java.util.Arrays;

/**
 * @see {@link A3Plugin}.
 */
public class XMLSchemaPlugin extends A3Plugin {

    private final String DESCRIPTION = "Support for XML Schema";
    private final String PROVIDER = "Sample Vendor Inc.";
    private final String VERSION = "1.0.0";

    /**
     * Each pair is extension point first, then extension ID; the ID strings must match the ones
     * tested in getInstance, or the host gets null for them.
     */
    private final A3Extension[] m_extensions = new A3Extension[] {
            new A3Extension("schema.source.plugin", "xmlschema.source.plugin"),
            new A3Extension("com.talnoro.a3.a3utils.schema.SchemaSourceTemplate", "xsd.schema.source")
    };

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
        // Uses the runtime class name, so a subclass reports its own identifier.
        return getClass().getName();
    }

    @Override
    public Iterable<A3Extension> getExtensions() {
        return Arrays.asList(m_extensions);
    }

    @Override
    public Object getInstance(String extensionID) {
        if (extensionID.equals("xsd.schema.source")) {
            return new XSDSchemaSourceTemplate();
        } else if (extensionID.equals("xmlschema.source.plugin")) {
            return new SchemaSourceTypePlugin(XMLSchemaSourceConstants.XSD_SCHEMA,
                    "XSD", "XSDs", "com/talnoro/schema/xsd/book_green.png",
                    "This group contains XSD files that can be used to create your XML messages.", true,
                    null, null, "text/plain", "text/xml");
        }
        // Any ID other than the two registered ones yields null rather than an exception.
        return null;
    }
}
