/*
 * Node for the XSD length facet, typed as a constraining facet. Its transform wraps the value
 * attribute in a LENGTH restriction.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Restriction;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class LengthXSDNode extends XSDNode {

	public static final String LENGTH = "length";
	
	@Override
	public XSDType getType() {
		return XSDType.CONSTRAININGFACET;
	}
	
	/**
	 * Schema and context are ignored; the attribute text is passed to the factory as it is.
	 */
	@Override
	public Restriction doTransform(Schema schema, XSDTransformerContext context) {
		return SchemaElementFactory.createRestriction(ConstrainingFacet.LENGTH, getAttributeValue(XSDAttributeNames.VALUE));
	}
}
