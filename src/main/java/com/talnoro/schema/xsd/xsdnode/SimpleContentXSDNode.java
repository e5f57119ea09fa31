/*
 * Transforms simpleContent by delegating to its first child that is not an annotation, then
 * applies this node's annotation to the result; a null result is returned as null, without an
 * annotation.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class SimpleContentXSDNode extends XSDNode {

    public static final String SIMPLE_CONTENT = "simpleContent";

    public SimpleContentXSDNode() {
        super();
    }

    @Override
    public XSDType getType() {
        return XSDType.SIMPLECONTENT;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean process) {
        int hasAnnotation = 0;
        if (hasChildOfType(XSDType.ANNOTATION)) {
            hasAnnotation++;
        }

        // Assumes that an annotation, if present, is child 0, so the derivation child is at index
        // 1, and otherwise at 0.
        XSDNode childNode = (XSDNode) getChild(0 + hasAnnotation);
        SchemaElement se = childNode.transform(schema, context);
        if (se != null) {
            processAnnotation(se);
        }
        return se;
    }
}
