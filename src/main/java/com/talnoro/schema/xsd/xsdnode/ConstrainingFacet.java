/*
 * Lists the XSD constraining facets, each paired with its schema spelling, which toString returns.
 */
package com.talnoro.schema.xsd.xsdnode;

import org.apache.commons.lang.StringUtils;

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
        // Upper-cases the name and looks up the constant, so minLength becomes MINLENGTH. Null or
        // empty gives null, and an unknown name makes valueOf throw IllegalArgumentException.
        return StringUtils.isEmpty(facet) ? null : ConstrainingFacet.valueOf(facet.toUpperCase());
    }

}
