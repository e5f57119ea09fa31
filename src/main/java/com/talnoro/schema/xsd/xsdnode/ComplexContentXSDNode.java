/*
 * Transforms a complexContent node by delegating to its first child after any annotation, and
 * attaches this node's annotation to a non-null result.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;

// complexContent
public class ComplexContentXSDNode extends XSDNode {
	public static final String COMPLEX_CONTENT = "complexContent";
	
	@Override
	public XSDType getType() {
		return XSDType.COMPLEXCONTENT;
	}
	
	@Override
	public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean shouldClone) {
		int hasAnnotation = 0;
		if (hasChildOfType(XSDType.ANNOTATION)) {
			hasAnnotation++;
		}
		// Assumes any annotation is at index 0 and a content child follows it; with no such child,
		// getChild has nothing to return.
		XSDNode child = (XSDNode) getChild(0 + hasAnnotation);
		SchemaElement se = child.transform(schema, context);
		if (se != null) {
			processAnnotation(se);
		}
		return se;
	}
}
