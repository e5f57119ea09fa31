package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.NodeNotFoundException;
import com.talnoro.schema.xsd.XSDTransformerContext;
import com.talnoro.xml.QName;

import java.util.List;

public class AttributeXSDNode extends XSDNode
{
    public static final String ATTRIBUTE = "attribute";

    @Override
    public XSDType getType()
    {
        return XSDType.ATTRIBUTE;
    }

     @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context)
    {
        // The two-argument form always clones the global cached attribute.
        return transform(schema, context, true);
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean shouldClone)
    {
        // Counts the annotation child, which precedes the simpleType child, so the simpleType is
        // found at index 1 when an annotation exists.
        int annOffset = 0;
        //  Determine whether a annotation child
        if ( hasChildOfType( XSDType.ANNOTATION ) )
            ++annOffset;

        AssocDef ad = null;
        SimpleTypeXSDNode child;
        if (isGlobal())
        {
            QName attQN = context.getXsdNodeLocator().getQName(XSDAttributeNames.NAME, this);
            // Global attributes are cached by qualified name and built only once.
            AssocDef cachedCopy = (AssocDef)getCached(attQN, context, XSDType.ATTRIBUTE);

            if (cachedCopy != null)
            {
                ad = cachedCopy;
            }
            else
            {
                //  Create assocDef
                //  If it has type attribute do some type stuff
                //  Get the type element name, I.e. uses its type attribute
                if (hasAttribute(XSDAttributeNames.TYPE) )
                {
                    ad = X_processType(schema, context);

                    if (ad == null)
                        return null;
                }
                else
                {
                    //  Now add the SimpleType nodes as a child to the attribute def
                    if (getChildCount() != 0 + annOffset)
                    {
                        child = (SimpleTypeXSDNode)getChild(0 + annOffset);
                        ad = (AssocDef)child.transform(schema, context);
                    }
                    else
                    {
                        QName stringQName = new QName("http://www.w3.org/2001/XMLSchema", "string");
                        ad = getInBuiltType(stringQName, context.getSchemaElementCache());
                    }

                    if (ad == null)
                    {
                        return null;
                    }
                }
                // A global attribute is always optional here; use is not applied to global
                // declarations.
                ad.setMinOccurs(0);
                ad.setMaxOccurs(1);

                X_setValues(ad, context);

                processAnnotation( ad );

                //  Register defined attributes with the global context repository
                //  These can be reused across the WSDL
                context.getSchemaElementCache().addAttributeAssocDef(attQN, ad);
            }

            if (shouldClone)
            {
                ad = (AssocDef)clone(ad);
            }
        }
        else
        {
           //  Does the attribute have a ref attribute look like it's got e.g. lang="value"
            if( hasAttribute( XSDAttributeNames.REF ))
            {
                // The referenced global attribute is returned as a clone, so the use and name
                // settings below do not alter the cache.
                ad = X_processRef(schema, context);

                if (ad == null)
                    return null;
                //
                //  as anyAttribute is NCName, we are assuming that we won't have attributes
                //  with same name as any of <element name="any"... <any> nodes or prohibit
                //  attribute names that are not unique
                //  TODO: Put in the reference
            }
            else
            {
                //  Does the attribute have a type attribute
                if (hasAttribute(XSDAttributeNames.TYPE))
                {
                    ad = X_processType(schema, context);

                    if (ad == null)
                        return null;
                }
                //
                //  Registered SimpleTypes must come before any implicit in the below 'else'
                //
                else
                {
                    //  Nothing valid has been declared, defaulting on use of nested SimpleType
                    if ( getChildCount() != 0 + annOffset)
                    {
                        child = (SimpleTypeXSDNode)getChild( 0 + annOffset );
                        // A nested simpleType that fails to transform leaves ad null, and the
                        // attribute is returned as null.
                        ad = (AssocDef)child.transform(schema, context);
                    }
                    //  It does not have children so instead of using default type should be able
                    //  to use a base type? c
                    else
                    {
                         QName stringQName = new QName("http://www.w3.org/2001/XMLSchema", "string");
                         ad = getInBuiltType(stringQName, context.getSchemaElementCache());
                    }
                }
            }

            if (ad != null)
            {
                //
                //  Does the attribute have a use attribute
                if (hasAttribute(XSDAttributeNames.USE))
                {
                    // An unrecognised use value leaves the occurs bounds as they were produced by
                    // the type.
                    X_processUse(ad);
                }
                else
                {
                    //  NB:  other side sets minoccur and maxoccur? (if there is one, should be a factory default)
                    //  In schema except:  maxOccurs defaults to 1, and minOccurs defaults to 0
                    ad.setMinOccurs(0);
                    ad.setMaxOccurs(1);
                }

                X_setValues(ad, context);

                processAnnotation( ad );
            }
        }
        return ad;
    }

    /**
     * optional gives 0..1, required gives 1..1, and prohibited gives 0..0 so that the attribute
     * can never appear.
     */
    private void X_processUse(AssocDef ad)
    {
        String useValue = this.getAttributeValue(XSDAttributeNames.USE);
        if ( useValue.equals("optional"))
        {
            ad.setMinOccurs(0);
            ad.setMaxOccurs(1);
        }
        else if ( useValue.equals("required"))
        {
            ad.setMinOccurs(1);
            ad.setMaxOccurs(1);
        }
        else if ( useValue.equals("prohibited"))
        {
            ad.setMinOccurs(0);
            ad.setMaxOccurs(0);
        }
    }

    /**
     * Runs for both global and local attributes, overwriting whatever name the type transform
     * supplied with this attribute's output name.
     */
    private void X_setValues(AssocDef ad, XSDTransformerContext context)
    {
        String outputName = context.getXsdNodeLocator().getOutputName(context.getCallStack(), this);
        ad.setName( outputName );
        ad.setNameFixed(true);
        ad.setNoEmptyNames(true);
        ad.setIDFixed( true );

        ad.setMetaInfo( "xml.Attribute" );
        //----------------------------------------------------------------------
        String defaultValue;
        String fixedValue;
        // When both default and fixed are present, default takes precedence and fixed is ignored.
        if ( hasAttribute( XSDAttributeNames.DEFAULT ) )
        {
            defaultValue = this.getAttributeValue( XSDAttributeNames.DEFAULT );
            ad.setValue( defaultValue );
            ad.setValueFixed( false );
        }
        //----------------------------------------------------------------------
        else if ( hasAttribute( XSDAttributeNames.FIXED ) )
        {
            fixedValue = this.getAttributeValue( XSDAttributeNames.FIXED );
            ad.setValue( fixedValue );
            ad.setValueFixed( true );
        }
        //----------------------------------------------------------------------
        if ( ad.isListType() )
        {
            List<AssocDef> childADs = ad.getAssocDefChildrenRO();
                //
                //  If the ad is a list then the child element (List Element) would have not
                //  have been given the metaInfo as 'xml.Attribute'
                //  Do this so that the <xsl:attribute> element gets created in the XSLT
                //
            for (AssocDef child : childADs)
                child.setMetaInfo( ad.getMetaInfo() );
        }
    }

    
    private AssocDef X_processType(Schema schema, XSDTransformerContext context)
    {
        AssocDef ad = null;
        //
        //  This Attribute references a SimpleType.
        //
    
    //
    //  Get the simpletype name if presented with a representation of xs:simpleType in the
    //  'name' attribute
    //
        //
        //  Attribute type can reference complex and simple type and built-in type
        //  (base schema SimpleType are also represented in model, marked as 'xs' namespace)
        //
    
    //
    //  Switch on attribute type - create an attribute sub-tree
    //  of chars/xs:NMTOKENS
    //
    //  If type not xs:unsignedInt for example
        QName simpleTypeQN = context.getXsdNodeLocator().getQName(XSDAttributeNames.TYPE, this);
        //
        //  Some of the built-in schema attribute types not in the baseschema
        //  Check for these and create one node if need be.
        //
        if (simpleTypeQN.getNamespace() != null && simpleTypeQN.getNamespace().equals("http://www.w3.org/2001/XMLSchema"))
        {
            // QName may refer to one of the in-built schema types
            ad = getInBuiltType(simpleTypeQN, context.getSchemaElementCache());
        }
        else
        {
            //  Now look for simple type reference by its ref name value
            try
            {
                // User-defined types must be simpleTypes; an unresolved name adds a warning and
                // the attribute is dropped.
                SimpleTypeXSDNode simpleNode = (SimpleTypeXSDNode)context.getXsdNodeLocator().getNode( context.getCallStack(), simpleTypeQN, XSDType.SIMPLETYPE);
                ad = (AssocDef)simpleNode.transform( schema, context );
                if (ad == null)
                    return null;
            }
            catch (NodeNotFoundException e)
            {
                e.setCallingQName(context.getXsdNodeLocator().getOutputName(context.getCallStack(), this));
                schema.getWarnings().add(e.getMessage());
                return null;
            }
        }
        return ad;
    }

    /**
     * Resolves a ref to the global attribute declaration; a missing target adds a warning and
     * returns null instead of throwing.
     */
    private AssocDef X_processRef(Schema schema, XSDTransformerContext context)
    {
        AssocDef ad = null;
        //
        //  Refs are global elements only but could we point to top-level elements?

        //
        //  'ref'
        //
        QName refAttributeQN = context.getXsdNodeLocator().getQName( XSDAttributeNames.REF, this );
        //  Now look for attribute reference by its ref name value
        try
        {
        // Pass in the attribute node and we'll determine the name via attribute
            AttributeXSDNode attributeNode = (AttributeXSDNode)context.getXsdNodeLocator().getNode( context.getCallStack(), refAttributeQN, XSDType.ATTRIBUTE);
            //  What's the output name of the visiting node and use this?

            ad = (AssocDef)attributeNode.transform(schema, context);

            if (ad == null)
                return null;
        }
        catch (NodeNotFoundException e)
        {
            e.setCallingQName(context.getXsdNodeLocator().getOutputName(context.getCallStack(), this));
            schema.getWarnings().add(e.getMessage());
            return null;
        }
        return ad;
    }
}
