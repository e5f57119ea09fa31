/*
 * Holds the QNames used to look up XSD attributes on schema nodes, all with an empty namespace.
 * Public constants can be read outside this package, while the package-private ones are reachable
 * only from the xsdnode classes.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.xml.QName;

public class XSDAttributeNames {
    public static final QName ABSTRACT = new QName("", "abstract");
    public static final QName ATTRIBUTE_FORM_DEFAULT = new QName("", "attributeFormDefault");
    public static final QName BASE = new QName("", "base");
    static final QName DEFAULT = new QName("", "default");
	public static final QName ELEMENT_FORM_DEFAULT = new QName("", "elementFormDefault");
    static final QName FIXED = new QName("", "fixed");
    public static final QName FORM = new QName("", "form");
    static final QName ITEM_TYPE = new QName("", "itemType");
    static final QName MEMBER_TYPES = new QName("", "memberTypes");
    /**
     * Read by processOccurs in sequence nodes, where the value "unbounded" maps to -1.
     */
    static final QName MAX_OCCURS = new QName("", "maxOccurs");
    static final QName MIN_OCCURS = new QName("", "minOccurs");
    public static final QName NAME = new QName("", "name");
	public static final QName NAMESPACE = new QName("", "namespace");
    static final QName NILLABLE = new QName("", "nillable");
    public static final QName REF = new QName("", "ref");
    public static final QName SCHEMA_LOCATION = new QName("", "schemaLocation");
    public static final QName SUBSTITUTION_GROUP = new QName("", "substitutionGroup");
	public static final QName TYPE = new QName("", "type");
	static final QName VALUE = new QName("", "value");
	static final QName USE = new QName("", "use");
	static final QName SOURCE = new QName("", "source");
	/**
	 * The prefix is kept in the local part, with no namespace set.
	 */
	static final QName XML_LANG = new QName("", "xml:lang");
    public static final QName APPINFO_CONTENTS  = new QName("", "appinfoContents");
    public static final QName DOCUMENTATION_CONTENTS  = new QName("", "documentationContents");
}
