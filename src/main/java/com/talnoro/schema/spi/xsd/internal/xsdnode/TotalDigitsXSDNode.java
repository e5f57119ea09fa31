/*
 * Node for the XSD totalDigits facet, typed as a constraining facet. Transforming it creates a
 * TOTALDIGITS restriction from its value attribute.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class TotalDigitsXSDNode extends XSDNode {

	public static final String TOTAL_DIGITS = "totalDigits";
	
	@Override
	public XSDType getType() {
		return XSDType.CONSTRAININGFACET;
	}
	
	/**
	 * Schema and context are ignored; the restriction holds only the attribute text.
	 */
	@Override
	public Object doTransform(Schema schema, XSDTransformerContext context) {
		return SchemaElementFactory.createRestriction(ConstrainingFacet.TOTALDIGITS, getAttributeValue(XSDAttributeNames.VALUE));
	}
}
