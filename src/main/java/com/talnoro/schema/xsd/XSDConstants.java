package com.talnoro.schema.xsd;

/**
 * Constant values for the xsd schema type.
 */
public class XSDConstants {
  
  /**
   * Store the content id for an XSD Schema when saving.
   */
  public static final String XSD_SCHEMA_CONTENT = "contentID"; //$NON-NLS-1$
  
  /**
   * This is the value put in the XSD Schema configuration.
   */
  public static final String XSD_SCHEMA_XML_CONTENT = "xml"; //$NON-NLS-1$

  /**
   * Property name of the xsd configuration for a schema instance.
   */
  public static final String XSD_SCHEMA_PROPERTY = "xsdproperty"; //$NON-NLS-1$
}
