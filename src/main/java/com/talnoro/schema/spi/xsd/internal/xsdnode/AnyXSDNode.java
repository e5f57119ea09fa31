/*
 * Converts an XSD "any" wildcard into an AssocDef flagged as any, with its ID and meta type both
 * "xml.Element" and a fixed ID. By default it must occur once.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class AnyXSDNode extends XSDNode {
    public static final String ANY = "any";

    @Override
    public XSDType getType() {
        return XSDType.ANY;
    }

    @Override
    public AssocDef doTransform(Schema schema, XSDTransformerContext context) {
        final AssocDef anyAssocDef = SchemaElementFactory.createAssocDef();
        anyAssocDef.setID("xml.Element");
        anyAssocDef.setIDFixed(true);
        anyAssocDef.setMetaType("xml.Element");
        anyAssocDef.setMinOccurs(1);
        anyAssocDef.setAny(true);
        anyAssocDef.setName("any");
        anyAssocDef.setNoEmptyNames(true);

        //********** OCCURS **************
        if(hasAttribute(XSDAttributeNames.MAX_OCCURS)){
            final String maxOccursValue = getAttributeValue(XSDAttributeNames.MAX_OCCURS);
            if(maxOccursValue.equals("unbounded"))
                anyAssocDef.setMaxOccurs(-1);
            else {
                int maxOccurs = Integer.parseInt(maxOccursValue);
                anyAssocDef.setMaxOccurs(maxOccurs);
            }
        }
        // Overrides the default minimum of 1, so minOccurs="0" makes the wildcard optional.
        if(hasAttribute(XSDAttributeNames.MIN_OCCURS)){
            final String minOccursValue = getAttributeValue(XSDAttributeNames.MIN_OCCURS);
            final int minOccurs = Integer.parseInt(minOccursValue);
            anyAssocDef.setMinOccurs(minOccurs);
        }


        return anyAssocDef;
    }

}
