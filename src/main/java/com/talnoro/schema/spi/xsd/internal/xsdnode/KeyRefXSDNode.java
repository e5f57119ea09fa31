/*
 * Represents an XSD keyref element, which adds nothing to the schema model because its transform
 * always returns null.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class KeyRefXSDNode extends XSDNode
{
    public static final String KEY_REF = "keyref";

    public KeyRefXSDNode()
    {

    }

    @Override
    public XSDType getType()
    {
        return XSDType.KEYREF;
    }

    @Override
    public Object doTransform(Schema schema, XSDTransformerContext context)
    {
        return null;
    }
}
