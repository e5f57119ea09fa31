package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

/**
 * Implements the XML schema complex content tag.
 */
public class ComplexContentXSDNode extends XSDNode {

	public final static String COMPLEX_CONTENT = "complexContent";

	@Override
	public XSDType getType() {
		return XSDType.COMPLEXCONTENT;
	}

	@Override
	public SchemaElement doTransform(Schema schema, XSDTransformerContext context)
			throws CyclicTransformationException {
		// Attempts to transform the node - cannot be global.
		XSDNode child = (XSDNode) getChild(getAnnotationOffset());
		return (SchemaElement) child.transform(schema, context);
	}

}
