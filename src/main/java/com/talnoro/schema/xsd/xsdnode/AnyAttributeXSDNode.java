/*
 * Maps an XSD anyAttribute to an optional attribute entry built from the in-built xs:string type,
 * which is taken from the schema element cache.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;
import com.talnoro.xml.QName;

public class AnyAttributeXSDNode extends XSDNode
{
    public static final String ANY_ATTRIBUTE = "anyAttribute";

    @Override
    public XSDType getType()
    {
        return XSDType.ANYATTRIBUTE;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean shouldClone)
    {
        QName stringQName = new QName("http://www.w3.org/2001/XMLSchema", "string");

        AssocDef anyAD = getInBuiltType(stringQName, context.getSchemaElementCache());

        // The entry may appear zero times or once.
        anyAD.setMinOccurs(0);
        anyAD.setMaxOccurs(1);
        //    todo:  support mixed all and or sequence model
        anyAD.setGroup( 0 );

        anyAD.setMetaInfo( "xml.Attribute" );
        // The name is left open so any attribute name can match, but an empty name is not allowed.
        anyAD.setNameFixed( false );
        anyAD.setNoEmptyNames( true );

        return anyAD;
    }
}
