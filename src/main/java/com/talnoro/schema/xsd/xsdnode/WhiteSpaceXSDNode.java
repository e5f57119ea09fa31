/*
 * Turns a whiteSpace facet into a WHITESPACE Restriction holding the value attribute as an
 * unparsed string. It reports the shared CONSTRAININGFACET type, like the other facet nodes.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.Restriction;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class WhiteSpaceXSDNode extends XSDNode {

    public static final String WHITE_SPACE = "whiteSpace";

    public WhiteSpaceXSDNode() {
        super();
    }

    @Override
    public XSDType getType() {
        return XSDType.CONSTRAININGFACET;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean process) {
        Restriction ret = SchemaElementFactory
                .createRestriction(ConstrainingFacet.WHITESPACE,
                        getAttributeValue(XSDAttributeNames.VALUE));
        return ret;
    }
}
