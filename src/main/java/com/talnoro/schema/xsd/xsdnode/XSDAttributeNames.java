/*
 * Holds QName constants for the XSD attributes that the node classes read, all with an empty
 * namespace URI. Names such as xsi:nil and xml:lang keep the prefix inside the local part instead
 * of a namespace.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.xml.QName;

/**
 * Static class definition containing the different attributes specified in the
 * XSD that are used in the XSDNode implementations
 *
 */
public class XSDAttributeNames {

    public static final QName ABSTRACT = new QName("", "abstract");
    public static final QName ATTRIBUTE_FORM_DEFAULT = new QName("",
            "attributeFormDefault");
    public static final QName BASE = new QName("", "base");
    public static final QName BLOCK = new QName("", "block");
    public static final QName BLOCK_DEFAULT = new QName("", "blockDefault");
    public static final QName DEFAULT = new QName("", "default");
    public static final QName ELEMENT_FORM_DEFAULT = new QName("",
            "elementFormDefault");
    public static final QName FINAL = new QName("", "final");
    public static final QName FINAL_DEFAULT = new QName(
    		"", "finalDefault");
    public static final QName FIXED = new QName("", "fixed");
    public static final QName FORM = new QName("", "form");
    public static final QName ITEM_TYPE = new QName("", "itemType");
    /**
     * Read by UnionXSDNode as a whitespace-separated list of type names.
     */
    public static final QName MEMBER_TYPES = new QName("", "memberTypes");
    /**
     * SequenceXSDNode accepts either "unbounded", mapped to -1, or an integer string here.
     */
    public static final QName MAX_OCCURS = new QName("", "maxOccurs");
    public static final QName MIN_OCCURS = new QName("", "minOccurs");
    public static final QName MIXED = new QName("", "mixed");
    public static final QName NAME = new QName("", "name");
    public static final QName NAMESPACE = new QName("", "namespace");
    public static final QName XSI_NO_NAMESPACE_SCHEMA_LOCATION = new QName("",
            "xsi:noNamespaceSchemaLocation");
    public static final QName XSI_NIL = new QName("", "xsi:nil");
    public static final QName NILLABLE = new QName("", "nillable");

    public static final QName PROCESS_CONSTANTS = new QName("",
            "processContents"); // Note the constant name is a misspelling of processContents
    public static final QName REF = new QName("", "ref");
    public static final QName SCHEMA_LOCATION = new QName("", "schemaLocation");
    public static final QName XSI_SCHEMA_LOCATION = new QName("",
            "xsi:schemaLocation");
    public static final QName SUBSTITUTION_GROUP = new QName("", "substitutionGroup");
    /**
     * SchemaXSDNode reads and writes targetNamespace through its own constant, which has a null
     * namespace, rather than this one.
     */
    public static final QName TARGET_NAMESPACE = new QName("",
            "targetNamespace");
    public static final QName TYPE = new QName("", "type");
    public static final QName XSI_TYPE = new QName("", "xsi:type");
    public static final QName XPATH = new QName("", "xpath");
    /**
     * The facet nodes pass this attribute's text directly into their Restriction.
     */
    public static final QName VALUE = new QName("", "value");
    public static final QName USE = new QName("", "use");
    public static final QName SOURCE = new QName("", "source");

    /**
     * The QName xml:lang attribute is a non-namespaced attribute which describes the
     * Language of the content of an annotation.
     */
    public static final QName XML_LANG = new QName("", "xml:lang");

    public static final QName APPINFO_CONTENTS = new QName("", "appinfoContents");
    public static final QName DOCUMENTATION_CONTENTS = new QName("", "documentationContents");

}
