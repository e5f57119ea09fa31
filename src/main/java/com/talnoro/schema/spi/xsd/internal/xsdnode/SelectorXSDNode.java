/*
 * Represents a selector element that is recognised by its type but adds nothing to the schema
 * model, since its transformation returns null.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class SelectorXSDNode extends XSDNode {

    public static final String SELECTOR = "selector";

    @Override
    public XSDType getType() {
        return XSDType.SELECTOR;
    }

    @Override
    public Object doTransform(Schema schema, XSDTransformerContext context) {
        return null;
    }

}
