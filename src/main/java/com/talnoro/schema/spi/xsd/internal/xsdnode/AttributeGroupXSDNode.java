/*
 * Converts XSD attributeGroup nodes into Definitions. A global group becomes a named Definition
 * with any number of children, filled with its attributes, anyAttribute wildcards and the
 * flattened children of nested groups. A local group must carry a ref. It resolves to a clone of a
 * cached definition, then to a redefined target, and finally to the transform of the referenced
 * global node. onTransformComplete registers each result in the schema element cache under the
 * node's name.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.NodeNotFoundException;
import com.talnoro.schema.spi.xsd.internal.SchemaElementCache;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;

public class AttributeGroupXSDNode extends XSDNode {
    public static final String ATTRIBUTE_GROUP = "attributeGroup";

    @Override
    public XSDType getType() {
        return XSDType.ATTRIBUTEGROUP;
    }

    @Override
    protected boolean isReferencable() {
        return true;
    }

    @Override
    public Definition doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        if(isGlobal()){
            return transformGlobalGroup(schema, context);
        }else{
            return transformLocalGroup(schema, context);
        }
    }
    
    private Definition transformGlobalGroup(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        // If the cache already has a definition for this name, it is returned as is and the
        // children are not built again.
        Definition def = (Definition) getCached( XSDTransformUtils.getName( context, this ), context, XSDType.ATTRIBUTEGROUP );
        if( def == null ){
            def = SchemaElementFactory.createDefinition();
            // The same output name serves as both the name and the ID of the definition.
            final String outputName = context.getOutputName(this);
            def.setName(outputName);
            def.setNameFixed(true);
            def.setID(outputName);
            def.setMetaType("xml.Element");
            def.setMinChild(0);
            def.setMaxChild(-1);
            processChildren(def, schema, context);
        }
        return def;
    }
    
    private Definition transformLocalGroup(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        // A local group without a ref produces null, which the parent's child loop skips.
        if( !hasAttribute(XSDAttributeNames.REF) ){
            return null;
        }
        final QName refQN = XSDTransformUtils.getRef( context, this );
        
        SchemaElementCache elementCache = context.getSchemaElementCache();
        // A cache hit is returned as a clone before any redefinition or node lookup happens.
        if( elementCache.isCached(refQN, XSDType.ATTRIBUTEGROUP)){
            return ((Definition) elementCache.get(refQN, XSDType.ATTRIBUTEGROUP)).clone();
        }
        
        // Redefinition is checked only after a cache miss and before the ordinary node lookup.
        RedefinitionLink link = new RedefinitionLink(XSDAttributeNames.REF, XSDType.ATTRIBUTEGROUP);
        if( link.refersToRedefinedNode( this, context )){
            return (Definition) link.transformRedefined( schema, this, context );
        }
        
        try {
            XSDNode attGroupNode = context.getNode(refQN, XSDType.ATTRIBUTEGROUP);
            return (Definition) attGroupNode.transform(schema, context);
        } catch (NodeNotFoundException e) {
            processNodeNotFound(schema, context, e);
            return null;
        }
    }
    
    @Override
    protected void onTransformComplete( Schema schema, XSDTransformerContext context, Object transform ){
        // Stores the result in the cache as an attribute-group definition keyed by
        // XSDTransformUtils.getName.
        context.getSchemaElementCache().addAttributeGroupDefinition( XSDTransformUtils.getName(context, this ), (Definition) transform );
    }
    
    /**
     * Adds attributes first, then anyAttribute wildcards, then nested groups, so the definition's
     * children follow that order. Null results from any transform are dropped.
     */
    private void processChildren(Definition def, Schema schema, XSDTransformerContext context) throws CyclicTransformationException{
        for (final XSDNode child : getChildrenOfType(XSDType.ATTRIBUTE)) {
            final AssocDef ad = (AssocDef) child.transform(schema, context);
            if (ad == null) {
                continue;
            }
            def.addChild(ad);
        }
        for(final XSDNode child : getChildrenOfType(XSDType.ANYATTRIBUTE)) {
            final AssocDef ad = (AssocDef) child.transform(schema, context);
            if (ad != null) {
                def.addChild(ad);
            }
        }
        for (final XSDNode child : getChildrenOfType(XSDType.ATTRIBUTEGROUP)) {
            final Definition childDef = (Definition) child.transform(schema, context);
            if (childDef == null) {
                continue;
            }
            // A nested group's own AssocDefs are added directly, which flattens it instead of
            // keeping it as a single child.
            for (final AssocDef ad : childDef.getChildrenRO()) {
                def.addChild(ad);
            }
        }
    }

}
