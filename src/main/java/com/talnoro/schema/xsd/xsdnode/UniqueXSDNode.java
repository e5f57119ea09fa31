/*
 * Models an XSD unique constraint node: it reports the UNIQUE type, and its transform returns
 * null, so the built Schema gets nothing from it.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class UniqueXSDNode extends XSDNode {

    public static final String UNIQUE = "unique";

    public UniqueXSDNode() {
        super();
    }

    @Override
    public XSDType getType() {
        return XSDType.UNIQUE;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean process) {
        return null;
    }
}
