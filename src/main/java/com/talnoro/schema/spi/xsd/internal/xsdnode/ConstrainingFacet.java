/*
 * Lists the XSD constraining facets, each carrying its schema spelling for toString; from maps a
 * spelling back to a constant by upper-casing it, so "minLength" becomes MINLENGTH.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import org.apache.commons.lang.StringUtils;

/**
 * The set of possible constraining facets to a simple type definition.
 */
public enum ConstrainingFacet {

	LENGTH("length"),
	MINLENGTH("minLength"),
	MAXLENGTH("maxLength"),
	PATTERN("pattern"),
	ENUMERATION("enumeration"),
	WHITESPACE("whiteSpace"),
	MAXINCLUSIVE("maxInclusive"),
	MAXEXCLUSIVE("maxExclusive"),
	MINEXCLUSIVE("minExclusive"),
	MININCLUSIVE("minInclusive"),
	TOTALDIGITS("totalDigits"),
	FRACTIONDIGITS("fractionDigits");

	private final String m_name;

	private ConstrainingFacet(String name) {
		m_name = name;
	}

	@Override
	public String toString() {
		return m_name;
	}

	public static ConstrainingFacet from(String facet) {
		// Null or empty input gives null, while a name that matches no constant makes valueOf
		// throw IllegalArgumentException.
		return StringUtils.isEmpty(facet) ? null : valueOf(facet.toUpperCase());
	}
}
