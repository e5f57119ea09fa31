/*
 * Represents an XSD field element, which contributes nothing to the schema model: its transform
 * always returns null.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class FieldXSDNode extends XSDNode
{
    public static final String FIELD = "field";

    public FieldXSDNode()
    {

    }

    @Override
    public XSDType getType()
    {
        return XSDType.FIELD;
    }

    @Override
    public Object doTransform(Schema schema, XSDTransformerContext context)
    {
        return null;
    }
}
