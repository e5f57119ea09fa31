/*
 * Turns an XSD extension element into a Definition built on its base type. How the base attribute
 * is resolved depends on the parent. Under simpleContent it yields a built-in or named simple
 * type. Otherwise it yields a complex type, or, when the base names the complex type being
 * redefined, the next node in that name's redefine chain. Complex-content extensions then have
 * their compositor child's members merged into the base. Every non-null result finally receives
 * the attribute, anyAttribute and attributeGroup children. A base node that cannot be found is
 * recorded as a schema warning and produces null rather than an exception.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.NodeNotFoundException;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;

import java.net.URI;
import java.util.List;

public class ExtensionXSDNode extends XSDNode
{
    public static final String EXTENSION = "extension";

    public ExtensionXSDNode()
    {

    }

    @Override
    public XSDType getType()
    {
        return XSDType.EXTENSION;
    }

    @Override
    public Definition doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException
    {
        Definition def = null;
        // Without a base attribute there is nothing to extend, so the node transforms to null and
        // no attribute children are added.
        if(!this.hasAttribute(XSDAttributeNames.BASE))
        {
            return null;
        }

        // The parent's type picks the branch, and the parent is cast to XSDNode before it is
        // asked.
        if(((XSDNode)this.getParent()).getType() == XSDType.SIMPLECONTENT)
        {
            def = processSimpleContentBaseAttribute(schema, context);
        }
        else
        {
            def = processComplexContentBaseAttribute(schema, context);

            // Compositor children are merged only when the base resolved; a null base skips both
            // this step and the attribute step below.
            if(def != null)
            {
                processComplexContentChildren(def, schema, context);
            }

        }

        // Attribute-based children are added after any compositor members, for simple and complex
        // content alike.
        if(def != null)
        {
            processAttributeBasedChildren(def, schema, context);
        }

        return def;
    }

    /**
     * Names in the XML Schema namespace come from the built-in type cache, while any other name is
     * looked up as a TYPE node and transformed. A single AssocDef result is wrapped as the only
     * child of a new Definition. A Definition result is returned as it is.
     */
    private Definition processSimpleContentBaseAttribute(Schema schema, XSDTransformerContext context) throws CyclicTransformationException
    {
        QName baseType = XSDTransformUtils.getBase(context, this);

        SchemaElement se = null;
        if("http://www.w3.org/2001/XMLSchema".equals(baseType.getNamespace()))
        {
            se = getInBuiltType(baseType, context.getSchemaElementCache());
        }
        else
        {
            try
            {
                XSDNode baseTypeNode = context.getNode(baseType, XSDType.TYPE);
                se = (SchemaElement)baseTypeNode.transform(schema, context);
            }
            catch(NodeNotFoundException e)
            {
                // Tags the exception with this node's output name so that the warning identifies
                // which extension asked for the missing type.
                e.setCallingQName(context.getOutputName(this));
                schema.getWarnings().add(e.getMessage());
                return null;
            }
        }

        if(se instanceof AssocDef)
        {
            AssocDef ad = (AssocDef)se;
            // The wrapped value is given an empty name, marked fixed.
            ad.setName("");
            ad.setNameFixed(true);

            Definition def = SchemaElementFactory.createDefinition();
            def.addChild(ad);
            return def;
        }

        // Anything that is not an AssocDef is cast to Definition; a null element passes through as
        // null.
        return (Definition)se;
    }

    /**
     * A base that names the complex type currently being redefined is resolved through
     * RedefinitionLink to the next node in the redefine chain. Only otherwise is it looked up by
     * name as a COMPLEXTYPE, and a missing node becomes a warning and null.
     */
    private Definition processComplexContentBaseAttribute(Schema schema, XSDTransformerContext context) throws CyclicTransformationException
    {
        // If the base attribute redefines a previously defined element
        RedefinitionLink link = new RedefinitionLink(XSDAttributeNames.BASE, XSDType.COMPLEXTYPE);
        if(link.refersToRedefinedNode(this, context))
        {
            return (Definition)link.transformRedefined(schema, this, context);
        }

        try
        {
            // Otherwise transform the base type first
            XSDNode base = context.getNode(XSDTransformUtils.getBase(context, this), XSDType.COMPLEXTYPE);
            return (Definition)base.transform(schema, context);
        }
        catch(NodeNotFoundException e)
        {
            e.setCallingQName(context.getOutputName(this));
            schema.getWarnings().add(e.getMessage());
            return null;
        }
    }

    /**
     * Merges the first compositor child found into baseDef in place, checking in the order all,
     * sequence, choice, group. For each compositor kind, the base children named xmlns:xsi and
     * xsi:type are removed first. All and sequence contribute their members one by one, and choice
     * is added as one child. A group is flattened if it transforms to a Definition and otherwise
     * added whole. Every path returns baseDef, and doTransform ignores the return value.
     */
    private Definition processComplexContentChildren(Definition baseDef, Schema schema, XSDTransformerContext context) throws CyclicTransformationException
    {
        if(this.hasChildOfType(XSDType.ALL))
        {
            baseDef.removeChildByName("xmlns:xsi");
            baseDef.removeChildByName("xsi:type");

            XSDNode compositorChild = this.getChildOfType(XSDType.ALL);
            Definition extendedCompositor = (Definition) compositorChild.transform(schema, context);

            if (extendedCompositor != null) {
                for (AssocDef ad : extendedCompositor.getChildrenRO()) {
                    baseDef.addChild(ad);
                }

                return baseDef;
            }

        }
        else if(this.hasChildOfType(XSDType.SEQUENCE))
        {
            baseDef.removeChildByName("xmlns:xsi");
            baseDef.removeChildByName("xsi:type");

            XSDNode compositorChild = this.getChildOfType(XSDType.SEQUENCE);
            Definition extendedCompositor = (Definition) compositorChild.transform(schema, context);

            if (extendedCompositor != null) {

                List<AssocDef> childrenRO = extendedCompositor.getChildrenRO();
                // The leading base child with ID "#String" and meta type "xml.Text" is removed
                // only when the sequence actually adds members; with an empty sequence it stays.
                if (childrenRO.size() > 0) {
                    AssocDef child = baseDef.getChild(0);
                    if (child != null && "#String".equals(child.getID()) && "xml.Text".equals(child.getMetaType())) {
                        baseDef.removeChild(child);
                    }
                }

                for (AssocDef ad : childrenRO) {
                    baseDef.addChild(ad);
                }

                return baseDef;
            }
        }
        else if(this.hasChildOfType(XSDType.CHOICE))
        {
            baseDef.removeChildByName("xmlns:xsi");
            baseDef.removeChildByName("xsi:type");

            XSDNode compositorChild = this.getChildOfType(XSDType.CHOICE);
            // A choice transforms to a single AssocDef, so it is appended whole rather than
            // flattened.
            AssocDef extendedCompositor = (AssocDef) compositorChild.transform(schema, context);

            if (extendedCompositor != null) {
                baseDef.addChild(extendedCompositor);
            }

        }
        else if(this.hasChildOfType(XSDType.GROUP))
        {
            baseDef.removeChildByName("xmlns:xsi");
            baseDef.removeChildByName("xsi:type");


            GroupXSDNode compositorChild = (GroupXSDNode)this.getChildOfType(XSDType.GROUP);
            Object extendedCompositor = compositorChild.transform(schema, context);

            if (extendedCompositor != null) {
                // A group transform can yield either kind of SchemaElement. A Definition has its
                // members appended, and anything else is cast to AssocDef and appended as one
                // child.
                if(extendedCompositor instanceof Definition){
                    Definition def = (Definition) extendedCompositor;
                    for (AssocDef ad : def.getChildrenRO()) {
                        baseDef.addChild(ad);
                    }
                    return baseDef;

                }
                baseDef.addChild((AssocDef) extendedCompositor);
            }

        }

        return baseDef;
    }

    /**
     * Adds children in three passes: every attribute, then every anyAttribute, then the members of
     * each referenced attribute group. The kinds therefore appear grouped in this order rather
     * than in document order. Null transforms are skipped.
     */
    private void processAttributeBasedChildren(final Definition def, Schema schema, XSDTransformerContext context) throws CyclicTransformationException
    {
        for(XSDNode attChild : this.getChildrenOfType(XSDType.ATTRIBUTE))
        {
            AssocDef attAD = (AssocDef) attChild.transform(schema, context);
            if (attAD != null) {
                def.addChild(attAD);
            }
        }

        for(XSDNode attChild : this.getChildrenOfType(XSDType.ANYATTRIBUTE))
        {
            AssocDef attAD = (AssocDef) attChild.transform(schema, context);
            if (attAD != null) {
                def.addChild(attAD);
            }
        }

        for(XSDNode attChild : this.getChildrenOfType(XSDType.ATTRIBUTEGROUP))
        {
            try {
                // An attributeGroup child is resolved through its ref attribute against the
                // current call stack, not transformed directly. A ref that cannot be found goes to
                // processNodeNotFound, and the remaining groups are still processed.
                QName refQName = context.getXsdNodeLocator().getQName(attChild.getAttributeValue(XSDAttributeNames.REF), this, false);
                List<URI> stack = context.getCallStack();
                AttributeGroupXSDNode node = (AttributeGroupXSDNode) context.getXsdNodeLocator().getNode(stack, refQName, XSDType.ATTRIBUTEGROUP);
                Definition attGroupDef = (Definition) node.transform(schema, context);
                if (attGroupDef != null) {
                    for (AssocDef ad : attGroupDef.getChildrenRO()) {
                        def.addChild(ad);
                    }
                }

            }
            catch(NodeNotFoundException e)
            {
                processNodeNotFound(schema, context, e);
            }

        }
    }

}
