/*
 * Represents an XSD notation element, which adds nothing to the schema model because its transform
 * always returns null.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class NotationXSDNode extends XSDNode
{
    public static final String NOTATION = "notation";

    public NotationXSDNode()
    {

    }

    @Override
    public XSDType getType()
    {
        return XSDType.NOTATION;
    }

    @Override
    public Object doTransform(Schema schema, XSDTransformerContext context)
    {
        return null;
    }
}
