/*
 * Node for the XSD minExclusive facet, typed as a constraining facet. Transforming it creates a
 * MINEXCLUSIVE restriction from the node's value attribute.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Restriction;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class MinExclusiveXSDNode extends XSDNode {

	public static final String MIN_EXCLUSIVE = "minExclusive";
	
	@Override
	public XSDType getType() {
		return XSDType.CONSTRAININGFACET;
	}
	
	/**
	 * Schema and context are not used; the value attribute text goes straight to the factory.
	 */
	@Override
	public Restriction doTransform(Schema schema, XSDTransformerContext context) {
		return SchemaElementFactory.createRestriction(ConstrainingFacet.MINEXCLUSIVE, getAttributeValue(XSDAttributeNames.VALUE));
	}
}
