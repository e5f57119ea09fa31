/*
 * Lists the built-in XML Schema datatypes as enum constants, each holding its facets (whitespace,
 * pattern, length and value bounds, digit counts, enumeration, list item type) and its base type.
 * Each constructor copies any facet it leaves unset from its base, so every getter already returns
 * the full inherited value. inheritsFrom follows the same base chain for subtype tests. Two static
 * helpers map into these constants: one from native field types through a map keyed by type code,
 * the other from a prefixed type name resolved against a NamespaceContext.
 */
package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.spi.DecimalType;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public enum XSDTYPE {

	// Generic XSD Types
	ANY_TYPE("anyType", null, null, null, null, null, null, null, null, null, null, null, null, null, null),
	
	// Primitive Types
	ANY_SIMPLETYPE("anySimpleType", null, null, null, null, null, null, null, null, null, null, null, null, null, ANY_TYPE),
	/**
	 * A base must be declared above its subtype, since the constructor reads the base's getters
	 * while building the new constant.
	 */
	STRING("string", "preserve", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	BOOLEAN("boolean", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	FLOAT("float", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	DOUBLE("double", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	DECIMAL("decimal", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	DURATION("duration", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	DATE_TIME("dateTime", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	TIME("time", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	DATE("date", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	G_YEAR_MONTH("gYearMonth", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	G_YEAR("gYear", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	G_MONTH_DAY("gMonthDay", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	G_DAY("gDay", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	G_MONTH("gMonth", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	HEX_BINARY("hexBinary", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	BASE64_BINARY("base64Binary", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	ANY_URI("anyURI", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	QNAME("QName", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	NOTATION("NOTATION", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, ANY_SIMPLETYPE),
	// Derived Types from string
	NORMALIZED_STRING("normalizedString", "replace", null, null, null, null, null, null, null, null, null, null, null, null, STRING),
	/**
	 * Replaces NORMALIZED_STRING's "replace" with "collapse"; LANGUAGE, NAME and NM_TOKEN set no
	 * whiteSpace and so get "collapse" from here.
	 */
	TOKEN("token", "collapse", null, null, null, null, null, null, null, null, null, null, null, null, NORMALIZED_STRING),
	/**
	 * Patterns use XML Schema regular-expression syntax, so \i and \c below are schema
	 * name-character classes, not java.util.regex escapes.
	 */
	LANGUAGE("language", null, "[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*", null, null, null, null, null, null, null, null, null, null, null, TOKEN),
	// Derived Types from token
	NAME("Name", null, "\\i\\c*", null, null, null, null, null, null, null, null, null, null, null, TOKEN),
	NCNAME("NCName", null, "[\\i-[:]][\\c-[:]]*", null, null, null, null, null, null, null, null, null, null, null, NAME),
	IDREF("IDREF", null, null, null, null, null, null, null, null, null, null, null, null, null, NCNAME),
	ENTITY("ENTITY", null, null, null, null, null, null, null, null, null, null, null, null, null, NCNAME),
	/**
	 * List types pass "1" as minLength, name their item type as listType and have no base, so they
	 * inherit nothing: whiteSpace and pattern stay null, and inheritsFrom(IDREF) is false because
	 * it never follows listType.
	 */
	IDREFS("IDREFS", null, null, null, "1", null, null, null, null, null, null, null, null, IDREF, null),
	ENTITIES("ENTITIES", null, null, null, "1", null, null, null, null, null, null, null, null, ENTITY, null),
	NM_TOKEN("NMTOKEN", null, "\\c+", null, null, null, null, null, null, null, null, null, null, null, TOKEN),
	NM_TOKENS("NMTOKENS", null, null, null, "1", null, null, null, null, null, null, null, null, NM_TOKEN, null),
	// Derived Types from NCName
	ID("ID", null, null, null, null, null, null, null, null, null, null, null, null, null, NCNAME),	
	// Derived Types from decimal
	INTEGER("integer", null, "[-]?[0-9]+", null, null, null, null, null, null, null, null, "0", null, null, DECIMAL),
	/**
	 * Only maxInclusive is set; pattern "[-]?[0-9]+", fractionDigits "0" and whiteSpace "collapse"
	 * come through INTEGER.
	 */
	NON_POSITIVE_INTEGER("nonPositiveInteger", null, null, null, null, null, "0", null, null, null, null, null, null, null, INTEGER),
	/**
	 * maxInclusive "-1" replaces the inherited "0"; nothing in its chain sets a minimum, so
	 * minInclusive stays null.
	 */
	NEGATIVE_INTEGER("negativeInteger", null, null, null, null, null, "-1", null, null, null, null, null, null, null, NON_POSITIVE_INTEGER),
	/**
	 * Bounds are kept as strings, so unsignedLong's maximum below, which is larger than
	 * Long.MAX_VALUE, needs no numeric type.
	 */
	LONG("long", null, null, null, null, null, "9223372036854775807", null, "-9223372036854775808", null, null, null, null, null, INTEGER),
	INT("int", null, null, null, null, null, "2147483647", null, "-2147483648", null, null, null, null, null, LONG),
	SHORT("short", null, null, null, null, null, "32767", null, "-32768", null, null, null, null, null, INT),
	/**
	 * Example: BYTE sets only "127" and "-128"; pattern, fractionDigits "0" and "collapse" reach
	 * it through SHORT, INT, LONG and INTEGER, each of which had already copied them.
	 */
	BYTE("byte", null, null, null, null, null, "127", null, "-128", null, null, null, null, null, SHORT),
	NON_NEGATIVE_INTEGER("nonNegativeInteger", null, null, null, null, null, null, null, "0", null, null, null, null, null, INTEGER),
	/**
	 * Sets only a maximum; minInclusive "0" comes from NON_NEGATIVE_INTEGER, and each unsigned
	 * type below keeps that minimum while lowering maxInclusive.
	 */
	UNSIGNED_LONG("unsignedLong", null, null, null, null, null, "18446744073709551615", null, null, null, null, null, null, null, NON_NEGATIVE_INTEGER),
	UNSIGNED_INT("unsignedInt", null, null, null, null, null, "4294967295", null, null, null, null, null, null, null, UNSIGNED_LONG),
	UNSIGNED_SHORT("unsignedShort", null, null, null, null, null, "65535", null, null, null, null, null, null, null, UNSIGNED_INT),
	UNSIGNED_BYTE("unsignedByte", null, null, null, null, null, "255", null, null, null, null, null, null, null, UNSIGNED_SHORT),
	/**
	 * minInclusive "1" replaces the "0" inherited from NON_NEGATIVE_INTEGER.
	 */
	POSITIVE_INTEGER("positiveInteger", null, null, null, null, null, null, null, "1", null, null, null, null, null, NON_NEGATIVE_INTEGER),
	;
	
	/**
	 * Local name as written in schema documents, such as "dateTime"; getType compares input
	 * against it case-sensitively.
	 */
	private String m_name;
	private String m_length;
	private String m_minLength;
	private String m_maxLength;
	private String m_pattern;
	private String m_whiteSpace;
	private String m_maxInclusive;
	private String m_maxExclusive;
	private String m_minInclusive;
	private String m_minExclusive;
	private String m_totalDigits;
	private String m_fractionDigits;
	/**
	 * No constant above sets it, so it is always null; any inherited value would be the same array
	 * instance as the base's.
	 */
	private String[] m_enumeration;
	private XSDTYPE m_listType;
	/**
	 * Null only for ANY_TYPE and the three list types.
	 */
	private XSDTYPE m_baseType;
	
	/**
	 * The parameter order is not the field order: whiteSpace and pattern come before length, and
	 * listType comes just before baseType, so the positional arguments above must follow this
	 * list. A non-null argument wins; otherwise the base's already-resolved value is copied; with
	 * no base the field stays null.
	 */
	private XSDTYPE(
			String name,
			String whiteSpace,
			String pattern,
			String length, 
			String minLength,
			String maxLength,
			String maxInclusive,
			String maxExclusive,
			String minInclusive,
			String minExclusive,
			String totalDigits,
			String fractionDigits,
			String[] enumeration,
			XSDTYPE listType,
			XSDTYPE baseType
			) {
		m_name = name;
		m_baseType = baseType;
		if (whiteSpace != null) {
			m_whiteSpace = whiteSpace;
		} else if (baseType != null) {
			m_whiteSpace = baseType.getWhiteSpace();
		}
		if (length != null) {
			m_length = length;
		} else if (baseType != null) {
			m_length = baseType.getLength();
		}
		if (minLength != null) {
			m_minLength = minLength;
		} else if (baseType != null) {
			m_minLength = baseType.getMinLength();
		}
		if (maxLength != null) {
			m_maxLength = maxLength;
		} else if (baseType != null) {
			m_maxLength = baseType.getMaxLength();
		}
		if (pattern != null) {
			m_pattern = pattern;
		} else if (baseType != null) {
			m_pattern = baseType.getPattern();
		}
		if (maxInclusive != null) {
			m_maxInclusive = maxInclusive;
		} else if (baseType != null) {
			m_maxInclusive = baseType.getMaxInclusive();
		}
		if (maxExclusive != null) {
			m_maxExclusive = maxExclusive;
		} else if (baseType != null) {
			m_maxExclusive = baseType.getMaxExclusive();
		}
		if (minInclusive != null) {
			m_minInclusive = minInclusive;
		} else if (baseType != null) {
			m_minInclusive = baseType.getMinInclusive();
		}
		if (minExclusive != null) {
			m_minExclusive = minExclusive;
		} else if (baseType != null) {
			m_minExclusive = baseType.getMinExclusive();
		}
		if (totalDigits != null) {
			m_totalDigits = totalDigits;
		} else if (baseType != null) {
			m_totalDigits = baseType.getTotalDigits();
		}
		if (fractionDigits != null) {
			m_fractionDigits = fractionDigits;
		} else if (baseType != null) {
			m_fractionDigits = baseType.getFractionDigits();
		}
		if (enumeration != null) {
			m_enumeration = enumeration;
		} else if (baseType != null) {
			m_enumeration = baseType.getEnumeration();
		}
		if (listType != null) {
			m_listType = listType;
		} else if (baseType != null) {
			m_listType = baseType.getListType();
		}
		
	}
	public String getName() {
		return m_name;
	}
	public String getWhiteSpace() {
		return m_whiteSpace;
	}
	public String getPattern() {
		return m_pattern;
	}

	public String getLength() {
		return m_length;
	}
	public String getMinLength() {
		return m_minLength;
	}
	public String getMaxLength() {
		return m_maxLength;
	}
	public String getMaxInclusive() {
		return m_maxInclusive;
	}
	public String getMaxExclusive() {
		return m_maxExclusive;
	}
	public String getMinInclusive() {
		return m_minInclusive;
	}
	public String getMinExclusive() {
		return m_minExclusive;
	}
	public String getTotalDigits() {
		return m_totalDigits;
	}
	public String getFractionDigits() {
		return m_fractionDigits;
	}
	public String[] getEnumeration() {
		return m_enumeration;
	}
	public XSDTYPE getListType() {
		return m_listType;
	}
	public XSDTYPE getBaseType() {
		return m_baseType;
	} 

	/**
	 * Returns true for loc itself and otherwise recurses up the base chain until it meets loc or
	 * reaches a null base. Example: UNSIGNED_BYTE.inheritsFrom(INTEGER) passes through
	 * UNSIGNED_SHORT, UNSIGNED_INT, UNSIGNED_LONG and NON_NEGATIVE_INTEGER and returns true, while
	 * STRING.inheritsFrom(DECIMAL) stops after ANY_TYPE and returns false.
	 */
	public boolean inheritsFrom(XSDTYPE loc) {
		if(this == loc) {
			return true;
		}
		if(getBaseType() != null) {
			if(getBaseType() == loc) {
				return true;
			}
			return getBaseType().inheritsFrom(loc); 
		}
		return false;
		
	}
	
	/**
	 * Keyed by the int code from NativeTypes getType(); both BYTE and UI8 map to UNSIGNED_BYTE. It
	 * is filled once by the static block below and only read afterwards.
	 */
	private static Map<Integer, XSDTYPE> lookup = new HashMap<>(19);
	static {
		lookup.put(NativeTypes.INT.getType(), INT);
		lookup.put(NativeTypes.STRING.getType(), STRING);
		lookup.put(NativeTypes.DOUBLE.getType(), DOUBLE);
		lookup.put(NativeTypes.LONG.getType(), LONG);
		lookup.put(NativeTypes.FLOAT.getType(), FLOAT);
		lookup.put(NativeTypes.DATE.getType(), DATE);
		lookup.put(NativeTypes.TIME.getType(), TIME);
		lookup.put(NativeTypes.DATETIME.getType(), DATE_TIME);
		lookup.put(NativeTypes.BYTE.getType(), UNSIGNED_BYTE);
		lookup.put(NativeTypes.SHORT.getType(), SHORT);
		lookup.put(NativeTypes.BYTE_ARRAY.getType(), HEX_BINARY);
		lookup.put(NativeTypes.NON_NEGATIVE_INTEGER.getType(), NON_NEGATIVE_INTEGER);
		lookup.put(NativeTypes.NON_POSITIVE_INTEGER.getType(), NON_POSITIVE_INTEGER);
		lookup.put(NativeTypes.POSITIVE_INTEGER.getType(), POSITIVE_INTEGER);
		lookup.put(NativeTypes.NEGATIVE_INTEGER.getType(), NEGATIVE_INTEGER);
		lookup.put(NativeTypes.UI64.getType(), UNSIGNED_LONG);
		lookup.put(NativeTypes.UI32.getType(), UNSIGNED_INT);
		lookup.put(NativeTypes.UI16.getType(), UNSIGNED_SHORT);
		lookup.put(NativeTypes.UI8.getType(), UNSIGNED_BYTE);
	}
	
	/**
	 * Returns the unprefixed XSD name for a field type, or null when neither the map nor the
	 * decimal check matches. A null argument throws NullPointerException at getType().
	 */
	public static String getXSDTypeForMessageFieldType(Type messageFieldType) {
		XSDTYPE result = lookup.get(messageFieldType.getType());

		// Decimal fields map to xsd:decimal
		if (DecimalType.INSTANCE.equals(messageFieldType)) {
			// This check runs after the map lookup, so it replaces whatever the map returned for
			// this type.
			result = DECIMAL;
		}

		if (result != null) {
			return result.getName();
		} else {
			return null;
		}
	}

	/**
	 * Splits at the first colon: "xs:int" gives prefix "xs" and name "int", while a bare "int"
	 * uses the empty prefix, which the NamespaceContext resolves as the default namespace. Only
	 * the XML Schema and XML Schema datatypes namespace URIs are accepted; the constants are then
	 * scanned in declaration order for an exact name match, and null is returned otherwise.
	 */
	public static XSDTYPE getType(NamespaceContext nc, String type) {
		int separator = type.indexOf(':');
		String prefix;
		if (separator == -1) {
			prefix = "";
		} else {
			prefix = type.substring(0, separator);
			type = type.substring(separator + 1);
		}
		// An unbound prefix fails both namespace checks below, so the method returns null.
		String uri = nc.getNamespaceURI(prefix);
		if ("http://www.w3.org/2001/XMLSchema".equals(uri) || "http://www.w3.org/2001/XMLSchema-datatypes".equals(uri)) {
			for (XSDTYPE t : XSDTYPE.values()) {
				if (t.getName().equals(type)) {
					return t;
				}
			}
		}
		return null;
	}
}
