/*
 * Delegates an XSD simpleContent node to the child at the annotation offset and returns that
 * child's transform result, cast to SchemaElement, unchanged.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class SimpleContentXSDNode extends XSDNode {
	public static final String SIMPLE_CONTENT = "simpleContent";
	@Override
	public XSDType getType() {
		return XSDType.SIMPLECONTENT;
	}

	@Override
	public SchemaElement doTransform(final Schema schema, final XSDTransformerContext context) throws CyclicTransformationException {
		final XSDNode childNode = (XSDNode) getChild(getAnnotationOffset());
		return (SchemaElement) childNode.transform(schema, context);
	}
}
