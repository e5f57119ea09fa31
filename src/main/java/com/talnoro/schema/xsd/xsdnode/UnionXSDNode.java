/*
 * Builds the AssocDef for an XSD union: a text type with the fixed ID #String, marked as a list
 * type. Member types come from the memberTypes attribute, found in the cache or else through the
 * locator, and from inline simpleType children. Each member is set to occurs 0..1 and summed up
 * into the additional info text; members are not added as children.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.xsd.NodeNotFoundException;
import com.talnoro.schema.xsd.XSDTransformerContext;
import com.talnoro.xml.QName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnionXSDNode extends XSDNode {

    public static final String UNION = "union";

    public UnionXSDNode() {
        super();
    }

    @Override
    public XSDType getType() {
        return XSDType.UNION;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean process) {
        AssocDef ad = SchemaElementFactory.createAssocDef(null);
        ad.setID("#String");
        ad.setIDFixed(true);
        ad.setMetaInfo("xml.Text");
        ad.setListType(true);
        List<AssocDef> assocDefs = new ArrayList<AssocDef>();

        if (hasAttribute(XSDAttributeNames.MEMBER_TYPES)) {
            String memberTypesString = getAttributeValue(XSDAttributeNames.MEMBER_TYPES);
            // Member names are separated by any run of whitespace, as XSD lists allow.
            String[] memberTypes = memberTypesString.trim().split("\\s+");
            for (String memberType : memberTypes) {
                // Each listed name is resolved to a QName against this node, then looked up in the
                // simple type cache before the locator is asked.
                QName memberTypeQN = context.getXsdNodeLocator().getQName(memberType, this, false);
                SchemaElement cachedCopy = getCached(memberTypeQN, context, XSDType.SIMPLETYPE);
                if (cachedCopy != null) {
                    assocDefs.add(X_setOccurs((AssocDef) cachedCopy));
                } else {
                    try {
                        SimpleTypeXSDNode simpleNode = (SimpleTypeXSDNode) context.getXsdNodeLocator().getNode(
                                context.getCallStack(), memberTypeQN, XSDType.SIMPLETYPE);
                        AssocDef memberTypeAD = (AssocDef) simpleNode.transform(schema, context);

                        if (memberTypeAD != null) {
                            assocDefs.add(X_setOccurs(memberTypeAD));
                        }
                    } catch (NodeNotFoundException e) {
                        e.setCallingQName(context.getXsdNodeLocator().getOutputName(context.getCallStack(), this));
                        schema.getWarnings().add(e.getMessage());
                    }
                }
            }
        }

        // Inline simpleType children follow the memberTypes entries in the summary; one that
        // yields null is skipped.
        for (XSDNode child : getChildrenOfType(XSDType.SIMPLETYPE)) {
            AssocDef childMemberTypeAD = (AssocDef) child.transform(schema, context);
            if (childMemberTypeAD == null) {
                continue;
            }
            assocDefs.add(X_setOccurs(childMemberTypeAD));
        }

        processAnnotation(ad);

        ad.setAdditionalInfo(X_getMemberText(assocDefs));

        return ad;
    }

    /**
     * Builds a header listing the names, then a block per member with its name and restrictions.
     * Example: A without restrictions and B with restriction R give "Member types: A B " + "\n\n"
     * + "A\n\nB\nR".
     */
    private String X_getMemberText(List<AssocDef> assocDefs) {
        StringBuilder unionBuilder = new StringBuilder();
        StringBuilder memberBuilder = new StringBuilder();
        unionBuilder.append("Member types: ");
        Iterator<AssocDef> it = assocDefs.iterator();
        while (it.hasNext()) {
            AssocDef memberTypeAD = it.next();
            unionBuilder.append(memberTypeAD.getName() + " ");
            memberBuilder.append(memberTypeAD.getName());
            memberBuilder.append("\n");
            if (memberTypeAD.hasRestrictions()) {
                memberBuilder.append(memberTypeAD.getRestrictionsChild().toString());
            }
            if (it.hasNext()) {
                memberBuilder.append("\n");
            }
        }

        return unionBuilder.toString() + "\n\n" + memberBuilder.toString();
    }

    /**
     * Changes the given AssocDef in place and returns that same object, so it can be added to the
     * list in one step.
     */
    private AssocDef X_setOccurs(AssocDef ad) {
        ad.setMinOccurs(0);
        ad.setMaxOccurs(1);
        return ad;
    }
}
