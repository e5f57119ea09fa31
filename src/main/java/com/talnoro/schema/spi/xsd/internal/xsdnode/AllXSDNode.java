/*
 * Turns an XSD "all" node into a Definition that lists its element children directly. The element
 * children are first collected into a temporary unnamed AssocDef, with each child marked group 1
 * and given its own occurrence bounds. Only those collected children are copied into a fresh
 * Definition that allows from zero to any number (-1) of children. When the node has no children
 * beyond its annotations, the result is null.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class AllXSDNode extends XSDNode {
    public static final String ALL = "all";

    @Override
    public XSDType getType() {
        return XSDType.ALL;
    }

    @Override
    public SchemaElement doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        AssocDef allAD = null;
        // Children are built only when the child count differs from the annotation offset, which
        // means there is something besides annotations.
        if (getChildCount() != getAnnotationOffset()) {
            allAD = SchemaElementFactory.createAssocDef();
            allAD.setName("");
            allAD.setOrChildren(false);
            X_processChildren(allAD, schema, context);
            X_processMinMaxChild(allAD);
            X_processOccurs(allAD);
        }

        // hide the structure as we really don't want an assocDef here
        if ( allAD != null ) {
            final Definition def = SchemaElementFactory.createDefinition();
            def.setMaxChild(-1);
            def.setMinChild(0);

            for (final AssocDef ad : allAD.getChildrenRO()) {
                def.addChild(ad);
            }
            return def;
        }
        // Reached only when allAD stayed null, so this returns null.
        return allAD;
    }

    /**
     * Takes element children only. Each transform result must be a Definition, an AssocDef or
     * null; null results are skipped, and anything else fails the AssocDef cast.
     */
    private void X_processChildren(AssocDef allAD, Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        for (final XSDNode childNode : getChildrenOfType(XSDType.ELEMENT)) {
            final ElementXSDNode eleChild = (ElementXSDNode) childNode;
            Object schEle = eleChild.transform(schema, context);
            if(schEle == null){
                continue;
            }
            if(schEle instanceof Definition){
                final Definition childDef = (Definition)schEle;
                // A Definition result is wrapped in a new AssocDef that copies its name and ID, so
                // the parent refers to the definition instead of holding it.
                final AssocDef ad = SchemaElementFactory.createAssocDef();
                ad.setGroup(1);
                eleChild.processOccurs(ad);
                ad.setName(childDef.getName());
                ad.setID(childDef.getID());
                ad.setMetaType("xml.Element");
                // The ID stays open only when the definition's first child is an anySimpleType;
                // when there is no first child, the ID is fixed.
                final AssocDef firstAssocDef = childDef.getChild(0);
                if(firstAssocDef != null){
                    ad.setIDFixed(!firstAssocDef.isAnySimpleType());
                }else{
                    ad.setIDFixed(true);
                }
                ad.setNameFixed(true);
                allAD.addChild(ad);
            }else{
                final AssocDef childAD = (AssocDef) schEle;
                childAD.setGroup(1);
                eleChild.processOccurs(childAD);
                allAD.addChild(childAD);
            }
        }
    }

    /**
     * Pins both child bounds to the number of children added, so three elements give a minimum and
     * maximum of 3.
     */
    private void X_processMinMaxChild(AssocDef ad) {
        final int childCount = ad.getChildrenRO().size();
        ad.setMinChild(childCount);
        ad.setMaxChild(childCount);
    }

    /**
     * Starts from exactly once, and then either attribute overrides its bound. Both attributes
     * must hold decimal integers for Integer.parseInt.
     */
    private void X_processOccurs(AssocDef ad) {
        ad.setMaxOccurs(1);
        ad.setMinOccurs(1);
        if(hasAttribute(XSDAttributeNames.MAX_OCCURS)){
            final String maxOccursValue = getAttributeValue(XSDAttributeNames.MAX_OCCURS);
            ad.setMaxOccurs(Integer.parseInt(maxOccursValue));
        }
        if(hasAttribute(XSDAttributeNames.MIN_OCCURS)){
            final String minOccursValue = getAttributeValue(XSDAttributeNames.MIN_OCCURS);
            ad.setMinOccurs(Integer.parseInt(minOccursValue));
        }
    }
}
