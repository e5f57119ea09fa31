/*
 * Transforms XSD group elements. A global group turns its single compositor child into an element
 * named after the group, and onTransformComplete stores the result in the schema element cache by
 * name. A local group reference finds the named global group, reuses its cached element or
 * transforms it, and then applies its own minOccurs and maxOccurs. References that point into a
 * redefined group are resolved through RedefinitionLink instead.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.spi.xsd.internal.NodeNotFoundException;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;

import java.net.URI;
import java.util.List;

public class GroupXSDNode extends XSDNode
{
    public static final String GROUP = "group";

    public GroupXSDNode()
    {

    }

    @Override
    public XSDType getType()
    {
        return XSDType.GROUP;
    }

    @Override
    protected boolean isReferencable()
    {
        return true;
    }

    @Override
    public SchemaElement doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException
    {
        if(this.isGlobal())
        {
            return transformGlobalGroup(schema, context);
        }
        else
        {
            return transformLocalRefGroup(schema, context);
        }
    }

    /**
     * A global group must hold exactly one child besides any leading annotation, and any other
     * count yields null. The compositor's result takes the group's output name as its ID and as a
     * fixed name, through the AssocDef or Definition setter as appropriate.
     */
    private SchemaElement transformGlobalGroup(Schema schema, XSDTransformerContext context) throws CyclicTransformationException
    {
        final SchemaElement se;

        // A group of the same name that has already been transformed is returned directly, without
        // transforming it again.
        SchemaElement cachedCopy = getCached(XSDTransformUtils.getName(context, this), context, XSDType.GROUP);
        if(cachedCopy != null)
        {
            return cachedCopy;
        }

        int offset = getAnnotationOffset();

        // Example: with one annotation the offset is 1, so a group with two children transforms
        // child 1, while a group with three children returns null.
        if(getChildCount() == 1 + offset)
        {
            XSDNode compositor = (XSDNode)getChild(offset);
            se = (SchemaElement)compositor.transform(schema, context);
            if(se != null)
            {
                String outputName = context.getOutputName(this);
                se.setID(outputName);
                if(se instanceof AssocDef)
                {
                    ((AssocDef)se).setName(outputName);
                    ((AssocDef)se).setNameFixed(true);
                }
                else
                {
                    ((Definition)se).setName(outputName);
                    ((Definition)se).setNameFixed(true);
                }
            }
        }
        else
        {
            return null;
        }
        return se;
    }

    @Override
    protected void onTransformComplete(Schema schema, XSDTransformerContext context, Object transform)
    {
        // Stores the transform result in the schema element cache under this group's qualified
        // name.
        QName name = XSDTransformUtils.getName(context, this);
        context.getSchemaElementCache().addGroupAssocDef(name, (SchemaElement) transform);
    }

    /**
     * An unknown ref records a warning that names the caller and yields null. This lookup runs
     * before the redefinition check, so an unresolvable ref returns before that check.
     */
    private SchemaElement transformLocalRefGroup(Schema schema, XSDTransformerContext context) throws CyclicTransformationException
    {
        SchemaElement ele;
        QName refGroupQN = XSDTransformUtils.getRef(context, this);

        XSDNode refNode;
        try
        {
            refNode = context.getNode(refGroupQN, XSDType.GROUP);
        }
        catch(NodeNotFoundException e)
        {
            e.setCallingQName(context.getOutputName(this));
            schema.getWarnings().add(e.getMessage());
            return null;
        }

        // If the ref attribute refers to a redefined group
        RedefinitionLink link = new RedefinitionLink(XSDAttributeNames.REF, XSDType.GROUP);
        if(link.refersToRedefinedNode(this, context))
        {
            return link.transformRedefined(schema, this, context);
        }

        // Otherwise transform the referenced group first
        SchemaElement cachedCopy = getCached(refGroupQN, context, XSDType.GROUP);
        if(cachedCopy == null)
        {
            // Transforming the referenced group can push schema URIs onto the shared call stack.
            // Entries beyond the saved size are popped afterwards. Example: a size of 2 before and
            // 4 after leads to two removals.
            List<URI> callStack = context.getCallStack();
            int startStackSize = callStack.size();
            ele = (SchemaElement)refNode.transform(schema, context);
            if(ele == null)
            {
                return null;
            }
            // Restore the call stack to its size before the transform
            while(callStack.size() > startStackSize)
            {
                callStack.remove(callStack.size() - 1);
            }
        }
        else
        {
            ele = cachedCopy;
        }

        // Occurs limits are applied only to AssocDef results; a Definition is returned unchanged.
        if(ele instanceof AssocDef)
        {
            processOccurs((AssocDef)ele);
        }
        return ele;
    }

    /**
     * Copies this reference's maxOccurs and minOccurs onto the group element. "unbounded" maps to
     * -1, and other values go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException. An absent attribute leaves that limit untouched.
     */
    private void processOccurs(AssocDef groupAD)
    {
        if(this.hasAttribute(XSDAttributeNames.MAX_OCCURS))
        {
            String maxOccursValue = this.getAttributeValue(XSDAttributeNames.MAX_OCCURS);
            if(maxOccursValue.equals("unbounded"))
            {
                groupAD.setMaxOccurs(-1);
            }
            else
            {
                groupAD.setMaxOccurs(Integer.parseInt(maxOccursValue));
            }

        }

        if(this.hasAttribute(XSDAttributeNames.MIN_OCCURS))
        {
            String minOccursValue = this.getAttributeValue(XSDAttributeNames.MIN_OCCURS);
            groupAD.setMinOccurs(Integer.parseInt(minOccursValue));
        }
    }
}
