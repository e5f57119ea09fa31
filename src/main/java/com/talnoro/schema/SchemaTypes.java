/*
 * Relates schema types through the XML constants: the XML schema type, and any type in the
 * WSDL-inclusive XML list, both map to the XML sub-type array, and every other type gets null.
 */
package com.talnoro.schema;

import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;

import java.util.Arrays;
import java.util.List;

/**
 * Helpers for relating schema types to each other.
 */
public final class SchemaTypes {

	/**
	 * Finds those schema types which are considered a subtype of the given
	 * schema type.
	 */
	public static SchemaType[] getSubSchemaTypes(SchemaType type) {
		if (XMLSchemaSourceConstants.XML_SCHEMA_TYPE.equals(type)) {
			return XMLSchemaSourceConstants.XML_SUB_TYPES;
		}
		return null;
	}

	/**
	 * Finds the schema types of the family the given type belongs to.
	 * @param type the type to match
	 * @return the schema types that are related, or null
	 */
	public static SchemaType[] getSchemaFamilyTypes(SchemaType type) {
		// A member of the wider list gets the array without WSDL. The shared constant array is
		// returned directly, not a copy.
		final List<SchemaType> typeList = Arrays.asList(XMLSchemaSourceConstants.XML_SUB_TYPES_INC_WSDL);
		if ( typeList.contains(type) ) {
			return XMLSchemaSourceConstants.XML_SUB_TYPES;
		}

		return null;
	}

}
