/*
 * Converts an XSD attributeGroup into a Definition that holds its attributes. A global group is
 * looked up by qualified name in the schema element cache. On a miss it is built once from its
 * children and added to the cache, and a clone is returned when shouldClone is set. A local group
 * with a ref finds the referenced global node and transforms it, or clones the cached copy, and a
 * missing node adds a warning and returns null. A local group without a ref returns null.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.xsd.NodeNotFoundException;
import com.talnoro.schema.xsd.XSDTransformerContext;
import com.talnoro.xml.QName;

public class AttributeGroupXSDNode extends XSDNode
{
    public static final String ATTRIBUTE_GROUP = "attributeGroup";

    @Override
    public XSDType getType()
    {
        return XSDType.ATTRIBUTEGROUP;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context)
    {
        // The two-argument form always asks for a clone.
        return transform(schema, context, true);
    }
    
    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean shouldClone)
    {
        int hasAnnotation = 0;
        if ( hasChildOfType( XSDType.ANNOTATION ) )
            hasAnnotation++;

        Definition def = null;
        if (isGlobal())
        {
            QName globalName = context.getXsdNodeLocator().getQName(XSDAttributeNames.NAME, this);

            Definition cachedCopy = (Definition)getCached(globalName, context, XSDType.ATTRIBUTEGROUP);

            if (cachedCopy != null)
            {
                def = cachedCopy;
            }
            else
            {
                //  Create the attributeGroup def:  name = name value of attributeGroup
                def = SchemaElementFactory.createDefinition();
                // The same output name is used for both the name and the ID.
                String outputName = context.getXsdNodeLocator().getOutputName(context.getCallStack(), this);
                def.setName( outputName );
                def.setNameFixed( true );
                def.setID( outputName );
                def.setMetaInfo( "xml.Element" );
                def.setMinChild( 0 );
                def.setMaxChild( -1 );

                X_processChildren(def, schema, context);
                processAnnotation( def );
                // The Definition is cached only after its children and annotation are processed,
                // so later lookups get the complete group.
                context.getSchemaElementCache().addAttributeGroupDefinition(globalName, def);
            }

            if (shouldClone)
            {
                def = (Definition)clone(def);
            }
        }
        else
        {
            // A local group without a ref attribute leaves def null, and that null is returned.
            if (hasAttribute( XSDAttributeNames.REF ))
            {
                //  If it doesn't have a 'name' attribute but a 'ref' attribute then we have to do
                //  a look up to find what the ref is.
                //
                //  define the ref attribute's ref into the current namespace.
                QName refQN = context.getXsdNodeLocator().getQName( XSDAttributeNames.REF, this );

                // Check if we have already done this and cached the element
                if ( ! context.getSchemaElementCache().isSchemaElementCached( refQN, XSDType.ATTRIBUTEGROUP ))
                {
                    try
                    {
                        AttributeGroupXSDNode attGroupNode = (AttributeGroupXSDNode)context.getXsdNodeLocator().getNode( context.getCallStack(), refQN, XSDType.ATTRIBUTEGROUP );
                        // Since we know the node where globally defined, just transform it to get the def
                        def = (Definition)attGroupNode.transform(schema, context);

                        if (def == null)
                            return null;
                    }
                    catch (NodeNotFoundException e)
                    {
                        // The warning names the referring group, and returning null makes
                        // X_processChildren skip this group.
                        e.setCallingQName(context.getXsdNodeLocator().getOutputName(context.getCallStack(), this));
                        schema.getWarnings().add(e.getMessage());
                        return null;
                    }
                }
                else
                {
                    // Element already in cache so get it
                    def = (Definition)clone(context.getSchemaElementCache().getSchemaElement(refQN, XSDType.ATTRIBUTEGROUP));
                }
                // The referring node's own annotation is applied to its copy, not to the cached
                // Definition.
                processAnnotation( def );
            }
        }
        return def;
    }

    /**
     * Children are added in this order: attributes, then anyAttribute entries, then the contents
     * of nested groups. Null results are skipped.
     */
    private void X_processChildren(Definition def, Schema schema, XSDTransformerContext context)
    {
        //
        //  Recurse: attribute and attributeGroup nodes - this must stop at refs
        //
        for ( XSDNode child : getChildrenOfType(XSDType.ATTRIBUTE) )
        {
            AssocDef ad = (AssocDef)child.transform(schema, context);
            if ( ad == null )
                continue;

            def.addChild( ad );
        }

        //
        //Add any attribute
        for ( XSDNode child : getChildrenOfType( XSDType.ANYATTRIBUTE) )
        {
            AssocDef ad = (AssocDef)child.transform(schema, context);
            if( ad != null)
               def.addChild(ad);
        }
        for ( XSDNode child : getChildrenOfType( XSDType.ATTRIBUTEGROUP ) )
        {
            Definition childDef = (Definition)child.transform(schema, context);
            if ( childDef == null )
                continue;

            // Nested groups are flattened: group A with attribute x and nested group B holding y
            // and z yields x, y, z directly in A's Definition.
            for ( AssocDef ad : childDef.getChildrenRO() )
                def.addChild( ad );
        }
    }
}
