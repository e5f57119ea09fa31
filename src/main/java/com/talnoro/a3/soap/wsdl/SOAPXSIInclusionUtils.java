package com.talnoro.a3.soap.wsdl;

import com.talnoro.type.NativeTypes;

public class SOAPXSIInclusionUtils {

	/**
	 * The XML Schema instance namespace URI.
	 */
	public static final String XSI_URI = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Given an XSD type return the corresponding internal message field type
	 * ID.
	 * 
	 * @param xsdType
	 *            the XSD type.
	 * @return The internal message field ID, or -1 if no suitable ID can be
	 *         found.
	 */
	public int getMessageFieldTypeIDForXSDType(String xsdType) {

		// Every string-like XSD type maps to STRING. "NMTOKENS" is listed twice, which has no
		// effect.
		if (xsdType.equals("string") || xsdType.equals("anyURI") || xsdType.equals("base64Binary")	//$NON-NLS-1$
				|| xsdType.equals("normalizedString") || xsdType.equals("token") || xsdType		//$NON-NLS-1$
						.equals("NMTOKENS")	|| xsdType.equals("QName") || xsdType.equals("duration") //$NON-NLS-1$
						|| xsdType.equals("NOTATION") || xsdType.equals("language") || xsdType.equals("NMTOKEN")	//$NON-NLS-1$
						|| xsdType.equals("NCName") || xsdType.equals("NMTOKENS") || xsdType.equals("ID") || xsdType.equals("IDREF") //$NON-NLS-1$
										|| xsdType.equals("ENTITY") || xsdType.equals("IDREFS") || xsdType.equals("ENTITIES") || xsdType.equals("anySimpleType") || xsdType.equals("Name"))     //$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$		//$NON-NLS-1$
			return NativeTypes.STRING.getType();

		// "normalizedString" already matched the STRING branch, so only "integer" and "int" reach
		// INT.
		if (xsdType.equals("normalizedString") || xsdType.equals("integer") //$NON-NLS-1$		//$NON-NLS-1$
				|| xsdType.equals("int")) //$NON-NLS-1$
			return NativeTypes.INT.getType();

		if (xsdType.equals("unsignedInt")) //$NON-NLS-1$
			return NativeTypes.UI32.getType();

		if (xsdType.equals("nonNegativeInteger")) //$NON-NLS-1$
			return NativeTypes.NON_NEGATIVE_INTEGER.getType();

		if (xsdType.equals("nonPositiveInteger")) //$NON-NLS-1$
			return NativeTypes.NON_POSITIVE_INTEGER.getType();

		if (xsdType.equals("positiveInteger")) //$NON-NLS-1$
			return NativeTypes.POSITIVE_INTEGER.getType();

		if (xsdType.equals("negativeInteger")) //$NON-NLS-1$
			return NativeTypes.NEGATIVE_INTEGER.getType();

		// "decimal" is mapped to DOUBLE, so values beyond double precision lose accuracy.
		if (xsdType.equals("double") || xsdType.equals("decimal")) //$NON-NLS-1$		//$NON-NLS-1$
			return NativeTypes.DOUBLE.getType();

		if (xsdType.equals("float")) //$NON-NLS-1$
			return NativeTypes.FLOAT.getType();

		if (xsdType.equals("long")) //$NON-NLS-1$
			return NativeTypes.LONG.getType();

		if (xsdType.equals("unsignedLong")) //$NON-NLS-1$
			return NativeTypes.UI64.getType();

		if (xsdType.equals("short")) //$NON-NLS-1$
			return NativeTypes.SHORT.getType();

		if (xsdType.equals("unsignedShort")) //$NON-NLS-1$
			return NativeTypes.UI16.getType();

		if (xsdType.equals("byte")) //$NON-NLS-1$
			return NativeTypes.BYTE.getType();

		if (xsdType.equals("unsignedByte")) //$NON-NLS-1$
			return NativeTypes.UI8.getType();

		if (xsdType.equals("boolean")) //$NON-NLS-1$
			return NativeTypes.BOOLEAN.getType();

		if (xsdType.equals("hexBinary")) //$NON-NLS-1$
			return NativeTypes.BYTE_ARRAY.getType();

		if (xsdType.equals("dateTime")) //$NON-NLS-1$
			return NativeTypes.DATETIME.getType();

		if (xsdType.equals("date")) //$NON-NLS-1$
			return NativeTypes.DATE.getType();

		if (xsdType.equals("time")) //$NON-NLS-1$
			return NativeTypes.TIME.getType();

		// Returns -1 for any name that is not listed. Matching is exact and case-sensitive, so a
		// prefixed name such as "xsd:int" also gives -1. A null xsdType throws.
		return -1;
	}

}
