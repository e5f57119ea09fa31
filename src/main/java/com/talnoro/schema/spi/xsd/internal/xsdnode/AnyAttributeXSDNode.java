/*
 * Represents an XSD anyAttribute as an optional string attribute whose name is left open.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;

public class AnyAttributeXSDNode extends XSDNode {
    public static final String ANY_ATTRIBUTE = "anyAttribute";

    @Override
    public XSDType getType() {
        return XSDType.ANYATTRIBUTE;
    }

    @Override
    public AssocDef doTransform(Schema schema, XSDTransformerContext context) {
        // any attribute is represented as an xs:string attribute with a free name
        final QName stringQName = new QName("http://www.w3.org/2001/XMLSchema", "string");

        // The AssocDef starts from the built-in xs:string type found through the schema element
        // cache.
        final AssocDef anyAD = getInBuiltType(stringQName, context.getSchemaElementCache());

        // Zero or one occurrence with group 0. The name is not fixed, but the no-empty-names flag
        // is set.
        anyAD.setMinOccurs(0);
        anyAD.setMaxOccurs(1);
        anyAD.setGroup(0);
        anyAD.setMetaType("xml.Attribute");
        anyAD.setNameFixed(false);
        anyAD.setNoEmptyNames(true);

        return anyAD;
    }
}
