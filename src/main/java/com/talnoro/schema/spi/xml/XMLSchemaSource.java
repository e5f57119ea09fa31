/*
 * A fixed schema source for the XML schema type, whose schema comes from a resource in the
 * com.talnoro.a3 bundle. Its meta-type conversion is a static method, so XSDSchemaSource reuses it
 * with its own source id.
 */
package com.talnoro.schema.spi.xml;

import com.talnoro.schema.Definition;
import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class XMLSchemaSource extends FixedSchemaSource {

    public XMLSchemaSource() {
        super(XMLSchemaSourceConstants.XML_SCHEMA_TYPE);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String convertMetaType(final String metaInfo) {
        return sharedConvertMetaInfo(getID(), metaInfo);
    }


    /**
     * Converts meta info to its XML type name, following definitions of the
     * given schema source until an XML type is found.
     */
    public static String sharedConvertMetaInfo(final String schemaSourceId, final String metaInfo) {
        // The text after the last "xml." is returned, e.g. "xml.string" gives "string" and
        // "xml.a.xml.b" gives "b".
        if (metaInfo != null && metaInfo.startsWith("xml.")) { //$NON-NLS-1$
            return metaInfo.substring(metaInfo.lastIndexOf("xml.") + "xml.".length()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (NativeTypes.MESSAGE.getName().equals(metaInfo)) {
            return "Element"; //$NON-NLS-1$
        }

        // Otherwise the meta info is looked up as a definition in this source's schema, by id and
        // then by name. The lookup repeats on that definition's meta type until it hits an "xml."
        // prefix, the message type, or no definition.
        final Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(schemaSourceId);
        if (schema != null) {
            final Definition def = schema.getDefinitions().getChildByIDThenByName(metaInfo);
            if (def != null) {
                return sharedConvertMetaInfo(schemaSourceId, def.getMetaType());
            }
        }
        // Reached when the source has no schema or no definition matches, including for null meta
        // info.
        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected URL getURL() {
        return GeneralUtils.getResourceURL("com.talnoro.a3", XMLSchemaSourceConstants.XML_SCHEMA_FILE); //$NON-NLS-1$
    }

}
