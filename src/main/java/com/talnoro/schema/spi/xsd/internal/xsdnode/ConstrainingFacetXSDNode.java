/*
 * Maps XSD constraining-facet element names, matched without regard to case, to ConstrainingFacet
 * values and builds nodes for them. Callers test a local name with isFacetTypeNode or pass it
 * straight to createXSDNode, which rejects unknown names. A built node reports the
 * CONSTRAININGFACET type, and transforming it pairs its facet with the node's value attribute to
 * create a Restriction.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Restriction;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

import java.util.HashMap;
import java.util.Map;

public final class ConstrainingFacetXSDNode extends XSDNode {

    private static final Map<String, ConstrainingFacet> facetTypes;

    static {
        // Case-insensitive lookup: keys are stored and queried in lower case
        final Map<String, ConstrainingFacet> temp = new HashMap<String, ConstrainingFacet>() {
            @Override
            public ConstrainingFacet get(Object key) {
                // Only String keys are lower-cased; any other key, null included, is looked up as
                // given and finds nothing, because every stored key is a lower-cased String.
                if (key instanceof String) {
                    return super.get(((String) key).toLowerCase());
                }
                return super.get(key);
            }

            @Override
            public ConstrainingFacet put(String key, ConstrainingFacet value) {
                return super.put(key.toLowerCase(), value);
            }

            @Override
            public boolean containsKey(Object key) {
                if (key instanceof String) {
                    return super.containsKey(((String) key).toLowerCase());
                }
                return super.containsKey(key);
            }
        };
        // Names are written in XSD camel case but stored lower-cased, so later queries for
        // "maxLength" and "MAXLENGTH" both reach "maxlength".
        temp.put("enumeration", ConstrainingFacet.ENUMERATION);
        temp.put("fractionDigits", ConstrainingFacet.FRACTIONDIGITS);
        temp.put("length", ConstrainingFacet.LENGTH);
        temp.put("maxExclusive", ConstrainingFacet.MAXEXCLUSIVE);
        temp.put("maxInclusive", ConstrainingFacet.MAXINCLUSIVE);
        temp.put("maxLength", ConstrainingFacet.MAXLENGTH);
        temp.put("minExclusive", ConstrainingFacet.MINEXCLUSIVE);
        temp.put("minInclusive", ConstrainingFacet.MININCLUSIVE);
        temp.put("minLength", ConstrainingFacet.MINLENGTH);
        temp.put("pattern", ConstrainingFacet.PATTERN);
        temp.put("totalDigits", ConstrainingFacet.TOTALDIGITS);
        temp.put("whiteSpace", ConstrainingFacet.WHITESPACE);
        facetTypes = temp;
    }

    /**
     * Set once from the lookup table; createXSDNode is the only caller of the private constructor.
     */
    private final ConstrainingFacet facet;

    private ConstrainingFacetXSDNode(final ConstrainingFacet facet) {
        this.facet = facet;
    }

    @Override
    public XSDType getType() {
        return XSDType.CONSTRAININGFACET;
    }

    public ConstrainingFacet getFacet() {
        return facet;
    }

    @Override
    public Restriction doTransform(final Schema schema, final XSDTransformerContext context) {
        // The facet picks the restriction kind, and the value attribute, such as "5" on a
        // maxLength element, supplies its bound or literal.
        return SchemaElementFactory.createRestriction(getFacet(), getAttributeValue(XSDAttributeNames.VALUE));
    }

    public static boolean isFacetTypeNode(final String localName) {
        return facetTypes.containsKey(localName);
    }

    public static ConstrainingFacetXSDNode createXSDNode(final String localName) {
        // Unknown names, and null, fail here with an IllegalArgumentException that carries no
        // message.
        if (!isFacetTypeNode(localName)) {
            throw new IllegalArgumentException();
        }
        return new ConstrainingFacetXSDNode(facetTypes.get(localName));
    }
}
