/*
 * Handles redefine exactly as include does, differing only in the XSD type it reports.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

public class RedefineXSDNode extends IncludeXSDNode
{
    public static final String REDEFINE = "redefine";

    public RedefineXSDNode()
    {

    }

    @Override
    public XSDType getType()
    {
        return XSDType.REDEFINE;
    }

}
