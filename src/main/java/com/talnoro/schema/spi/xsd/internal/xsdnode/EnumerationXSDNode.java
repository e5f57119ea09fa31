/*
 * Node for the XSD enumeration facet. It reports itself as a constraining facet and turns into an
 * ENUMERATION restriction built from its value attribute.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class EnumerationXSDNode extends XSDNode {

	public static final String ENUMERATION = "enumeration";
	
	@Override
	public XSDType getType() {
		return XSDType.CONSTRAININGFACET;
	}
	
	/**
	 * Schema and context are unused; the value attribute goes to the factory unchanged.
	 */
	@Override
	public Object doTransform(Schema schema, XSDTransformerContext context) {
		return SchemaElementFactory.createRestriction(ConstrainingFacet.ENUMERATION, getAttributeValue(XSDAttributeNames.VALUE));
	}
}
