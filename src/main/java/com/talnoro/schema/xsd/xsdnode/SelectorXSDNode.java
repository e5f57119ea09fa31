/*
 * Models an XSD selector node: it reports the SELECTOR type, and its transform returns null, so it
 * adds nothing to the built Schema.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class SelectorXSDNode extends XSDNode {

    public static final String SELECTOR = "selector";

    public SelectorXSDNode() {
        super();
    }

    @Override
    public XSDType getType() {
        return XSDType.SELECTOR;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean process) {
        return null;
    }
}
