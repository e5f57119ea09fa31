/*
 * Turns an XSD "all" compositor into a schema Definition, or returns null when it has no children
 * besides an optional annotation. Each element child is transformed by its ElementXSDNode, then
 * added to a temporary unnamed AND-group AssocDef, either as a new AssocDef wrapping a Definition
 * result or as the AssocDef result itself. The temporary AssocDef then gets its child bounds,
 * occurrence limits and annotation. Only its AssocDef children are copied into the Definition that
 * is returned.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaElementType;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class AllXSDNode extends XSDNode
{
    public static final String ALL = "all";

    @Override
    public XSDType getType()
    {
        return XSDType.ALL;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean shouldClone)
    {
        // An annotation child is counted so that it does not make the node look non-empty; for
        // example, children [annotation] give a count of 1, equal to 0 + 1, so null is returned.
        int offset = 0;
        //
        //  Test for annotation child
        //
        if ( hasChildOfType( XSDType.ANNOTATION ) )
            ++offset;

        AssocDef allAD = null;
        //	If all node doesn't have any children return null
        if ( this.getChildCount() == ( 0 + offset ) )
            return allAD;
        //---------------------------------------------------------------------------
        //  Does this 'all' node have any children?
        //---------------------------------------------------------------------------
        allAD = SchemaElementFactory.createAssocDef( null );
        //
        //  Set name to blank
        //
        allAD.setName( "" );
        //
        // Group is and
        //
        allAD.setOrChildren( false );

        X_processChildren( allAD, schema, context );

        X_processMinMaxChild( allAD );

        X_processOccurs( allAD );

        processAnnotation( allAD );

        //---------------------------------------------------------------------------
        //  Return all.
        //---------------------------------------------------------------------------
        if ( allAD != null )
        {
        	//	Change AssocDef -> Definition
            Definition def = SchemaElementFactory.createDefinition();
            // The returned Definition accepts any number of children from zero up, with -1
            // standing for no upper limit, as in AnyXSDNode's "unbounded".
            def.setMaxChild( -1 );
            def.setMinChild( 0 );

            //  Now add the children of _ald across to def
            for ( AssocDef _ald : allAD.getAssocDefChildrenRO() )
            {
                def.addChild( _ald );
            }
			return def;
        }
        else
        	return allAD;
	
    }

    private void X_processChildren(AssocDef allAD, Schema schema, XSDTransformerContext context)
    {
        //
        //  Process all children and add the children AssocDefs to the new def
        //
        for ( XSDNode childNode : getChildrenOfType( XSDType.ELEMENT ) )
        {
            ElementXSDNode eleChild = (ElementXSDNode)childNode;
            SchemaElement schEle = eleChild.transform( schema, context );
            if ( schEle == null )
                continue;

            // A Definition result is wrapped in a new AssocDef that copies its name and ID. Any
            // other result is taken to be an AssocDef and is added as it is.
            if ( schEle.getType() == SchemaElementType.DEFINITION )
            {
                //
                //  If it's an Element then set metainfo to 'xml.Element' and set ID/name to
                //  be the element name.
                //
                Definition childDef = (Definition)schEle;

                AssocDef ad = SchemaElementFactory.createAssocDef( null );

                // Group 1 is set in both branches, so every child added to the all group carries
                // the same group number.
                ad.setGroup( 1 );

                // Copies the element's own minOccurs/maxOccurs onto the wrapper rather than the
                // Definition.
                eleChild.processOccurs( ad );

                ad.setName( childDef.getName() );
                ad.setID( childDef.getID() );

                ad.setIDFixed( true );

                ad.setMetaInfo( "xml.Element" );

                if ( childDef.getChild( 0 ).isAnySimpleType() )
                {
                	//	Only setIDFixed if I'm not any Simple type
                    ad.setIDFixed( !childDef.getChild( 0 ).isAnySimpleType() );
                }
                ad.setNameFixed( true );

                allAD.addChild( ad );
            }
            else
            {
                AssocDef childAD = (AssocDef)schEle;

                childAD.setGroup( 1 );

                eleChild.processOccurs( childAD );

                allAD.addChild( childAD );
            }
        }
    }

    private void X_processMinMaxChild( AssocDef ad )
    {
        // set min and max
        int childCount = ad.getAssocDefChildrenRO().size();
        // Minimum and maximum child counts both equal the number of collected children, so three
        // element children give 3 and 3.
        ad.setMinChild( childCount );
        ad.setMaxChild( childCount );
    }

    private void X_processOccurs( AssocDef ad )
    {
        // Starts from 1/1, the XSD defaults, and overrides each bound only if its attribute is
        // present.
        ad.setMaxOccurs( 1 );
        ad.setMinOccurs( 1 );

        String maxOccursValue, minOccursValue;
        //
        //  minOccurs/maxOccurs
        //
        if ( hasAttribute( XSDAttributeNames.MAX_OCCURS ) )
        {
            maxOccursValue = this.getAttributeValue( XSDAttributeNames.MAX_OCCURS );
            // The value must be a plain integer, because Integer.parseInt throws
            // NumberFormatException on anything else, such as "unbounded".
            ad.setMaxOccurs( Integer.parseInt( maxOccursValue ) );
        }
        if ( hasAttribute( XSDAttributeNames.MIN_OCCURS ) )
        {
            minOccursValue = this.getAttributeValue( XSDAttributeNames.MIN_OCCURS );
            ad.setMinOccurs( Integer.parseInt( minOccursValue ) );
        }
    }
}
