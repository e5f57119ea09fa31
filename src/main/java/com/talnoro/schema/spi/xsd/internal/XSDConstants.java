/*
 * Package-level string constants shared by the classes in this XSD package.
 */
package com.talnoro.schema.spi.xsd.internal;

class XSDConstants {

    static final String  XSD_SCHEMA_CONTENT             = "contentID";
    static final String  XSD_SCHEMA_XML_CONTENT         = "xml";
    static final String  XSD_SCHEMA_PROPERTY            = "xsdproperty";

}
