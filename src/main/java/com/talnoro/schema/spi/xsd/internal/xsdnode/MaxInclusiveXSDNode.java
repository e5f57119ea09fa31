/*
 * Node for the XSD maxInclusive facet, typed as a constraining facet. Transforming it creates a
 * MAXINCLUSIVE restriction from the node's value attribute.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Restriction;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class MaxInclusiveXSDNode extends XSDNode {

	public static final String MAX_INCLUSIVE = "maxInclusive";
	
	@Override
	public XSDType getType() {
		return XSDType.CONSTRAININGFACET;
	}
	
	/**
	 * Neither schema nor context is read; the restriction carries only the value attribute text.
	 */
	@Override
	public Restriction doTransform(Schema schema, XSDTransformerContext context) {
		return SchemaElementFactory.createRestriction(ConstrainingFacet.MAXINCLUSIVE, getAttributeValue(XSDAttributeNames.VALUE));
	}
}
