/*
 * Turns a totalDigits facet into a TOTALDIGITS Restriction carrying the value attribute as an
 * unparsed string. It reports the shared CONSTRAININGFACET type, the same as the whiteSpace facet
 * node.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.Restriction;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class TotalDigitsXSDNode extends XSDNode {

    public static final String TOTAL_DIGITS = "totalDigits";

    public TotalDigitsXSDNode() {
        super();
    }

    @Override
    public XSDType getType() {
        return XSDType.CONSTRAININGFACET;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean process) {
        Restriction ret = SchemaElementFactory.createRestriction(ConstrainingFacet.TOTALDIGITS,
                getAttributeValue(XSDAttributeNames.VALUE)
        );
        return ret;
    }
}
