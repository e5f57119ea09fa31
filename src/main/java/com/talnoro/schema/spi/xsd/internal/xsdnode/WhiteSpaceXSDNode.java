/*
 * Node for the XSD whiteSpace facet, typed as a constraining facet. Transforming it creates a
 * WHITESPACE restriction from its value attribute.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class WhiteSpaceXSDNode extends XSDNode {

	public static final String WHITE_SPACE = "whiteSpace";
	
	@Override
	public XSDType getType() {
		return XSDType.CONSTRAININGFACET;
	}

	/**
	 * Schema and context are unused; the value attribute goes to the factory unchanged.
	 */
	@Override
	public Object doTransform(Schema schema, XSDTransformerContext context) {
		return SchemaElementFactory.createRestriction(ConstrainingFacet.WHITESPACE, getAttributeValue(XSDAttributeNames.VALUE));
	}
	
}
