/*
 * Decides whether a QName-valued attribute, such as base or ref, names the global node of a given
 * kind that encloses it. That name must also be registered as redefined. If so, the next node in
 * that name's redefine chain is transformed instead. The attribute name and the node kind are
 * fixed at construction. Both public methods recompute the match through getRedefiningNode.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;

import java.util.List;

public final class RedefinitionLink
{
    private final QName qNameAttribute;
    private final XSDType redefineType;

    public RedefinitionLink(QName qNameAttribute, XSDType redefineType)
    {
        this.qNameAttribute = qNameAttribute;
        this.redefineType = redefineType;
    }

    public boolean refersToRedefinedNode(XSDNode node, XSDTransformerContext context)
    {
        // Redefinitions should only be treated as such if the qname of the attribute
        // matches the global node being redefined
        if(getRedefiningNode(node, context) != null)
        {
            return true;
        }

        return false;
    }

    public SchemaElement transformRedefined(Schema schema, XSDNode node, XSDTransformerContext context) throws CyclicTransformationException
    {
        // The enclosing redefining node is located in the chain by indexOf, and the entry after it
        // is transformed. Example: with the chain [A, B] and the enclosing node A at index 0, B is
        // transformed.
        List<XSDNode> chain = context.getXsdNodeLocator().getRedefineChain(getQName(node, context), redefineType);
        if(chain == null)
        {
            return null;
        }
        XSDNode redefiningNode = getRedefiningNode(node, context);
        if(redefiningNode == null)
        {
            return null;
        }
        int redefineChainPos = chain.indexOf(redefiningNode);

        XSDNode nextInRedefineChain = chain.get(redefineChainPos + 1);
        if(nextInRedefineChain == null)
        {
            return null;
        }
        return (SchemaElement)nextInRedefineChain.transform(schema, context);
    }

    /**
     * Returns the nearest enclosing node of redefineType only when all of these hold: the
     * attribute has a QName, that QName is registered as redefined, the ancestor is global, and
     * the ancestor's name equals the QName. Any failed check gives null.
     */
    private XSDNode getRedefiningNode(XSDNode node, XSDTransformerContext context)
    {
        QName qName = getQName(node, context);

        if(qName == null)
        {
            return null;
        }

        if(!XSDTransformUtils.isRedefined(context, qName, redefineType))
        {
            return null;
        }

        XSDNode parent = (XSDNode)node.getParent();
        // The walk starts at the parent, so the node itself is never treated as its own redefining
        // node.
        while(parent != null && parent.getType() != redefineType)
        {
            parent = (XSDNode)parent.getParent();
        }
        if(parent == null)
        {
            return null;
        }

        if(!parent.isGlobal())
        {
            return null;
        }

        if(qName.equals(XSDTransformUtils.getName(context, parent)))
        {
            return parent;
        }

        return null;
    }

    private QName getQName(XSDNode node, XSDTransformerContext context)
    {
        return context.getXsdNodeLocator().getQName(qNameAttribute, node);
    }
}
