/*
 * Holds the schema type, name, id and file constants for the XML schema source, including type
 * arrays for the XML family with and without WSDL; the class cannot be instantiated.
 */
package com.talnoro.a3.xml.schema;

import com.talnoro.schema.SchemaType;

/**
 * This class provides the constant fields used
 * in the XML schema source type.
 *
 */
public class XMLSchemaSourceConstants {
    public static final  SchemaType XML_SCHEMA_TYPE         = new SchemaType("XML");
    public static final String XML_SCHEMA_NAME         = "XML";
    public static final  SchemaType XSD_SCHEMA         = new SchemaType("XSD");
    public static final  SchemaType DTD_SCHEMA         = new SchemaType("DTD");
    public static final  SchemaType WSDL_SCHEMA         = new SchemaType("WSDL");
    /**
     * The XML family without WSDL; the next array is the same list with WSDL_SCHEMA added at the
     * end.
     */
    public static final  SchemaType[] XML_SUB_TYPES        = new SchemaType[] {XML_SCHEMA_TYPE, XSD_SCHEMA, DTD_SCHEMA};

    public static final  SchemaType[] XML_SUB_TYPES_INC_WSDL        = new SchemaType[] {XML_SCHEMA_TYPE, XSD_SCHEMA, DTD_SCHEMA, WSDL_SCHEMA};

    @Deprecated
    public static final Object DEPRECATED_XML_FIELD_SCHEMA_NAME = "XML Field Schema";

    /**
     * Path inside the com.talnoro.a3 bundle that XMLSchemaSource.getURL loads; it is
     * package-private.
     */
    static final String           XML_SCHEMA_FILE = "com/talnoro/a3/xml/schema/XMLSchema.gsc";
    public static final String    XML_SCHEMA_SOURCE_ID = "XML";

    private XMLSchemaSourceConstants() {
    }
}
