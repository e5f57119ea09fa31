/*
 * Transforms an XSD list into the AssocDef of its item type, with the list-type flag set. The item
 * type comes either from the itemType attribute or from the inline simpleType child that follows
 * any annotation. For itemType, the simple-type cache is checked before the named node is located
 * and transformed.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.NodeNotFoundException;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;

public class ListXSDNode extends XSDNode
{
    public static final String LIST = "list";

    public ListXSDNode()
    {

    }

    @Override
    public XSDType getType()
    {
        return XSDType.LIST;
    }

    @Override
    public AssocDef doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException
    {
        AssocDef ad;
        if(this.hasAttribute(XSDAttributeNames.ITEM_TYPE))
        {
            QName itemTypeQName = context.getXsdNodeLocator().getQName(XSDAttributeNames.ITEM_TYPE, this);
            ad = (AssocDef)context.getSchemaElementCache().get(itemTypeQName, XSDType.SIMPLETYPE);
            if(ad == null)
            {
                try
                {
                    // On a cache miss the named simple type is located through the call stack and
                    // transformed. A null result yields null, and a missing node is passed to
                    // processNodeNotFound before returning null.
                    SimpleTypeXSDNode childSimpleType = (SimpleTypeXSDNode)context.getXsdNodeLocator().getNode(context.getCallStack(), itemTypeQName, XSDType.SIMPLETYPE);
                    ad = (AssocDef)childSimpleType.transform(schema, context);
                    if(ad == null)
                    {
                        return null;
                    }
                }
                catch(NodeNotFoundException e)
                {
                    processNodeNotFound(schema, context, e);
                    return null;
                }
            }
            else
            {
                // the cached item type is shared, so the list flag goes on a copy
                ad = ad.clone();
            }
            ad.setListType(true);
        }
        else
        {
            // Without itemType, the child right after any annotation is cast to SimpleTypeXSDNode,
            // so that position must hold a simpleType.
            SimpleTypeXSDNode childSimpleType = (SimpleTypeXSDNode)this.getChild(this.getAnnotationOffset());
            ad = (AssocDef)childSimpleType.transform(schema, context);
            if(ad == null)
            {
                return null;
            }
            ad.setListType(true);
        }

        return ad;
    }

}
