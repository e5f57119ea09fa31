/*
 * String names for XML node kinds and related keys. Most public names are a kind prefixed with
 * "xml.", and one is prefixed with "xsd.". FRAGMENT and DOC_TYPE are private and are reachable
 * only through their "xml."-prefixed forms.
 */
package com.talnoro.schema;

public class SchemaConstants {
	public static final String W3C_XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$
	public static final String XML_PREFIX = "xml."; //$NON-NLS-1$

	public static final String ELEMENT = "Element"; //$NON-NLS-1$
	public static final String ATTRIBUTE = "Attribute"; //$NON-NLS-1$
	public static final String TEXT = "Text"; //$NON-NLS-1$
	public static final String COMMENT = "Comment"; //$NON-NLS-1$
	public static final String PROCESSING_INSTRUCTION = "Processing Instruction"; //$NON-NLS-1$
	private static final String FRAGMENT = "Fragment";
	private static final String DOC_TYPE = "Doc Type";

	/**
	 * Composed at class load, so XML_ELEMENT is "xml.Element" and XSD_ELEMENT is "xsd.Element".
	 */
	public static final String XML_ELEMENT = XML_PREFIX + ELEMENT;
	public static final String XSD_ELEMENT = "xsd." + ELEMENT; //$NON-NLS-1$
    public static final String XML_ATTRIBUTE = XML_PREFIX + ATTRIBUTE;
    public static final String XML_TEXT = XML_PREFIX + TEXT;
    public static final String XML_CDATA = XML_PREFIX + "CData"; //$NON-NLS-1$
    public static final String XML_COMMENT = XML_PREFIX + COMMENT;
	public static final String XML_PROCESSING_INSTRUCTION = XML_PREFIX + PROCESSING_INSTRUCTION;
	public static final String XML_DOC_TYPE = XML_PREFIX + DOC_TYPE;
	public static final String XML_FRAGMENT = XML_PREFIX + FRAGMENT;

	/**
	 * A configuration key string, separate from the node-kind names above.
	 */
	public static final String AUTO_SAVE_IN_SCHEMA_LIBRARY = "schema.library.autosave";

    static final String ADDITIONAL_INFO = "additionalInfo";


}
