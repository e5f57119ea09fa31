/*
 * Node for the XSD maxLength facet, reported as a constraining facet. Its transform builds a
 * MAXLENGTH restriction from the value attribute.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Restriction;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class MaxLengthXSDNode extends XSDNode {

public static final String MAX_LENGTH = "maxLength";
	
    @Override
    public XSDType getType() {
        return XSDType.CONSTRAININGFACET;
    }
    
    /**
     * Schema and context are unused; the value attribute is handed to the factory unchanged.
     */
    @Override
    public Restriction doTransform(Schema schema, XSDTransformerContext context) {
        return SchemaElementFactory.createRestriction(ConstrainingFacet.MAXLENGTH, getAttributeValue(XSDAttributeNames.VALUE));
    }
}
