/*
 * Shared constants for the XML schema family. It holds the XML, XSD, DTD and WSDL schema types,
 * each built with just a label. It also holds two preset groups of those types, the schema name, a
 * deprecated field-schema name, and the bundle path of the built-in XML schema.
 */
package com.talnoro.schema.spi.xml;

import com.talnoro.schema.SchemaType;

public class XMLSchemaSourceConstants {

    public static final SchemaType XML_SCHEMA_TYPE = new SchemaType("XML", null); //$NON-NLS-1$
    /**
     * Same text as the label of XML_SCHEMA_TYPE.
     */
    public static final String XML_SCHEMA_NAME = "XML"; //$NON-NLS-1$

    public static final SchemaType XSD_SCHEMA = new SchemaType("XSD", null); //$NON-NLS-1$
    public static final SchemaType DTD_SCHEMA = new SchemaType("DTD", null); //$NON-NLS-1$
    public static final SchemaType WSDL_SCHEMA = new SchemaType("WSDL", null); //$NON-NLS-1$

    /**
     * Covers XML and XSD; the _INC_WSDL variant below adds WSDL and neither includes DTD.
     */
    public static final SchemaType[] XML_SUB_TYPES = new SchemaType[] {XML_SCHEMA_TYPE, XSD_SCHEMA};
    public static final SchemaType[] XML_SUB_TYPES_INC_WSDL = new SchemaType[] {XML_SCHEMA_TYPE, XSD_SCHEMA, WSDL_SCHEMA};

    @Deprecated
    public static final Object DEPRECATED_XML_FIELD_SCHEMA_NAME = "XML Field Schema"; //$NON-NLS-1$

    /**
     * Resource path resolved against the com.talnoro.a3 bundle by XMLSchemaSource.
     */
    static final String XML_SCHEMA_FILE = "com/talnoro/a3/xml/schema/XMLSchema.gsc"; //$NON-NLS-1$

    /**
     * The private constructor means the class only serves as a holder for statics.
     */
    private XMLSchemaSourceConstants() {
     // no instances allowed
    }

}
