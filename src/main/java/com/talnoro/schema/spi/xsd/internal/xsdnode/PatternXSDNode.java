/*
 * Node for the XSD pattern facet, typed as a constraining facet. Its transform builds a PATTERN
 * restriction from the node's value attribute.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class PatternXSDNode extends XSDNode {

	public static final String PATTERN = "pattern";
	
    @Override
    public XSDType getType() {
        return XSDType.CONSTRAININGFACET;
    }
    
    /**
     * Neither schema nor context is read; the value attribute goes to the factory as it is.
     */
    @Override
    public Object doTransform(Schema schema, XSDTransformerContext context) {
        return SchemaElementFactory.createRestriction(ConstrainingFacet.PATTERN, getAttributeValue(XSDAttributeNames.VALUE));
    }
}
