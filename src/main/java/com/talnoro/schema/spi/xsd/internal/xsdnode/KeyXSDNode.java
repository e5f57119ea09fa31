/*
 * Represents an XSD key element, which adds nothing to the schema model because its transform
 * always returns null.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class KeyXSDNode extends XSDNode
{
    public static final String KEY = "key";

    public KeyXSDNode()
    {

    }

    @Override
    public XSDType getType()
    {
        return XSDType.KEY;
    }

    @Override
    public Object doTransform(Schema schema, XSDTransformerContext context)
    {
        return null;
    }
}
