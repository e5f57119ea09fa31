/*
 * Builds the AssocDef for an XSD "any" wildcard. It has a fixed ID and meta info of "xml.Element",
 * the any flag set, and a default minOccurs of 1. The maxOccurs and minOccurs attributes then
 * override these limits, and the node's annotation is applied last.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class AnyXSDNode extends XSDNode
{
    public static final String ANY = "any";

    @Override
    public XSDType getType()
    {
        return XSDType.ANY;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean shouldClone)
    {
        String maxOccursValue, minOccursValue;
        int maxOccurs, minOccurs;

        AssocDef anyAssocDef = SchemaElementFactory.createAssocDef( null );
        anyAssocDef.setID( "xml.Element" );
        anyAssocDef.setIDFixed( true );
        anyAssocDef.setMetaInfo( "xml.Element" );
        // Only minOccurs gets a default here; maxOccurs is set only when the attribute is present.
        anyAssocDef.setMinOccurs( 1 );
        anyAssocDef.setAny( true );
        anyAssocDef.setName( "any" );
        anyAssocDef.setNoEmptyNames( true );
        //---------------------------------------------------------------------------
        if ( hasAttribute( XSDAttributeNames.MAX_OCCURS ) )
        {
            maxOccursValue = getAttributeValue( XSDAttributeNames.MAX_OCCURS );
            // "unbounded" becomes -1 and any other value is parsed as an integer, so maxOccurs="5"
            // gives 5.
            if ( maxOccursValue.equals( "unbounded" ) )
                anyAssocDef.setMaxOccurs( -1 );
            else
            {
                maxOccurs = Integer.parseInt( maxOccursValue );
                anyAssocDef.setMaxOccurs( maxOccurs );
            }
        }
        //---------------------------------------------------------------------------
        if ( hasAttribute( XSDAttributeNames.MIN_OCCURS ) )
        {
            minOccursValue = getAttributeValue( XSDAttributeNames.MIN_OCCURS );
            // A non-numeric minOccurs makes Integer.parseInt throw NumberFormatException.
            minOccurs = Integer.parseInt( minOccursValue );
            anyAssocDef.setMinOccurs( minOccurs );
        }

        processAnnotation( anyAssocDef );

        //--------------------------------------------------------------------------
        //  Return the child AssocDef
        //---------------------------------------------------------------------------
        return anyAssocDef;
    }
}
