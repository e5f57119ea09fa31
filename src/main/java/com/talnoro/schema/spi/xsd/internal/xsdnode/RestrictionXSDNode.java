/*
 * Turns an XSD restriction element into schema model elements, and the branch depends on the
 * parent. Under a simpleType, it resolves the base to an AssocDef and merges this element's
 * constraining facets into it. Otherwise, it resolves a complex base Definition, swaps in the
 * restriction's compositor content, and then overlays attribute, anyAttribute and attributeGroup
 * children. Base names are checked against redefinition links first and then looked up through the
 * transformer context; when a lookup fails, a schema warning is added instead of an exception
 * being thrown. SOAP encoded arrays get extra handling of their element placeholder, arrayType
 * attribute and soapenc namespace attribute.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.a3.soap.SOAPConstants;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Restriction;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.NodeNotFoundException;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;
import com.talnoro.xml.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RestrictionXSDNode extends XSDNode {

    public static final String RESTRICTION = "restriction";

    @Override
    public XSDType getType() {
        return XSDType.RESTRICTION;
    }

    @Override
    public SchemaElement doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        // Only a simpleType parent takes the facet path; simpleContent and complexContent parents
        // both go to the complex path, which separates them itself.
        if (((XSDNode)getParent()).getType() == XSDType.SIMPLETYPE) {
            return processSimpleTypeRestriction(schema, context);
        } else {
            return processComplexTypeRestriction(schema, context);
        }
    }

    /**
     * The base comes from the base attribute when there is one, otherwise from the inline
     * simpleType child; a null base is returned as is and no facets are applied.
     */
    private AssocDef processSimpleTypeRestriction(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        AssocDef baseAD = null;

        if (hasAttribute(XSDAttributeNames.BASE)) {
            baseAD = processSimpleTypeBaseAttribute(schema, context);
        } else {
            XSDNode simpleTypeBase = getChildOfType(XSDType.SIMPLETYPE);
            baseAD = (AssocDef) simpleTypeBase.transform(schema, context);
        }

        if (baseAD != null) {
            // A #Double or #Float base is retyped first, then this element's facets are merged
            // into the base's restrictions child.
            updateADIfFractionDigitsAreZero(baseAD);
            addRestrictionsToAssocDef(baseAD, schema, context);
        }

        return baseAD;
    }

    private AssocDef processSimpleTypeBaseAttribute(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        // The redefinition check runs before the normal lookup, so a base naming a type overridden
        // by a redefine resolves to the redefined version.
        RedefinitionLink link = new RedefinitionLink(XSDAttributeNames.BASE, XSDType.SIMPLETYPE);

        if (link.refersToRedefinedNode(this, context)) {
            return (AssocDef) link.transformRedefined(schema, this, context);
        }

        QName baseQN = XSDTransformUtils.getBase(context, this);

        // Bases in the XML Schema namespace are built-ins and are taken from the context's schema
        // element cache rather than looked up as simpleType nodes.
        if ("http://www.w3.org/2001/XMLSchema".equals(baseQN.getNamespace())) {
            return getInBuiltType(baseQN, context.getSchemaElementCache());
        }

        try {
            XSDNode base = context.getNode(baseQN, XSDType.SIMPLETYPE);
            return (AssocDef) base.transform(schema, context);
        } catch (NodeNotFoundException e) {
            e.setCallingQName(context.getOutputName(this));
            schema.getWarnings().add(e.getMessage());
        }

        return null;
    }

    private SchemaElement processComplexTypeRestriction(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        Definition def = null;

        // With a simpleContent parent, the facets apply to the base's text value; with any other
        // parent, only a base attribute leads to processing, and without one null is returned.
        if (((XSDNode) getParent()).getType() == XSDType.SIMPLECONTENT) {
            def = processSimpleContentBaseAttribute(schema, context);
        } else if (hasAttribute(XSDAttributeNames.BASE)) {

            def = processComplexContentBaseAttribute(schema, context);
            if (def != null) {
                // Inherited attributes (meta type "xml.Attribute") are gathered before the
                // compositor step because that step may return a different Definition; they are
                // re-added only in that case, so when the same Definition comes back, for example
                // after its children were cleared, they are not restored.
                List<AssocDef> atts = new ArrayList<AssocDef>();
                Definition baseDef = def;
                for (AssocDef ad : def.getChildrenRO()) {
                    String metaInfo = ad.getMetaType();
                    if (metaInfo != null && metaInfo.equals("xml.Attribute")) {
                        atts.add(ad);
                    }
                }

                def = processComplexContentCompositorChildren(def, schema, context);
                if (!def.equals(baseDef)) {
                    for (AssocDef ad : atts) {
                        def.addChild(ad);
                    }
                }
            }
        }

        if (def != null) {
            // Attribute-style children run last so that they override same-named children coming
            // from the base or the compositor.
            processAttributeBasedChildren(def, schema, context);
        }

        return def;
    }

    /**
     * The base is looked up as a complexType with no redefinition check, and the transformed base
     * Definition itself is returned with the facets applied to one of its children.
     */
    private Definition processSimpleContentBaseAttribute(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        AssocDef adWithRestrictions;
        try {
            XSDNode baseTypeNode = context.getNode(XSDTransformUtils.getBase(context, this), XSDType.COMPLEXTYPE);
            Definition def = (Definition) baseTypeNode.transform(schema, context);

            // May return null if the base has neither a restricted child nor an "xml.Text" child;
            // the facets are then not applied.
            adWithRestrictions = getADWithRestrictions(def);
            if (adWithRestrictions != null) {
                updateADIfFractionDigitsAreZero(adWithRestrictions);
                addRestrictionsToAssocDef(adWithRestrictions, schema, context);
            }

            return def;
        } catch (NodeNotFoundException e) {
           processNodeNotFound(schema, context, e);
        }

        return null;
    }

    /**
     * Takes the first child that already has restrictions, otherwise the "xml.Text" child. For
     * example, base children [attribute, text child with maxLength] yield the text child.
     */
    private AssocDef getADWithRestrictions(Definition def) {
        AssocDef ad = null;
        for (AssocDef baseAD : def.getChildrenRO()) {
            if (baseAD.hasRestrictions()) {
                ad = baseAD;
                break;
            }
        }

        if (ad == null) {
            ad = def.getChildByMetaInfo("xml.Text");
        }

        return ad;
    }

    /**
     * The base is resolved like a simple base, but as a complexType; the result is cast to
     * Definition.
     */
    private Definition processComplexContentBaseAttribute(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        RedefinitionLink link = new RedefinitionLink(XSDAttributeNames.BASE, XSDType.COMPLEXTYPE);

        if (link.refersToRedefinedNode(this, context)) {
            return (Definition) link.transformRedefined(schema, this, context);
        }

        try {
            XSDNode base = context.getNode(XSDTransformUtils.getBase(context, this), XSDType.COMPLEXTYPE);
            return (Definition) base.transform(schema, context);
        } catch (NodeNotFoundException e) {
            // Anonymous types carry no name, so the warning is attributed to the nearest node with
            // a non-blank name attribute, or to this node if there is none.
            XSDNode node = getNamedAncestorOrSelf(this);
            if (node == null) {
                node = this;
            }
            e.setCallingQName(context.getOutputName(node));
            schema.getWarnings().add(e.getMessage());
        }

        return null;
    }


    /**
     * Recurses up through parents while they are XSDNodes, and returns null at the root or at the
     * first parent that is not an XSDNode.
     */
    private XSDNode getNamedAncestorOrSelf(XSDNode node) {
        String name = node.getAttributeValue(XSDAttributeNames.NAME);
        if (StringUtils.isNotBlank(name)) { // found self
            return node;
        }
        XMLNode parent = node.getParent();
        if (parent != null && parent instanceof XSDNode) {
            return getNamedAncestorOrSelf((XSDNode) parent);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Definition processComplexContentCompositorChildren(Definition baseDef, Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        if (baseDef == null) {
            return null;
        }

        if (hasChildOfType(XSDType.ALL)) {
            baseDef.removeChildByName("xmlns:xsi");
            baseDef.removeChildByName("xsi:type");

            XSDNode compositorChild = getChildOfType(XSDType.ALL);
            Definition def = (Definition) compositorChild.transform(schema, context);
            if (def != null) {
                baseDef = def;
            }
        } else if (hasChildOfType(XSDType.SEQUENCE)) {
            baseDef.removeChildByName("xmlns:xsi");
            baseDef.removeChildByName("xsi:type");

            XSDNode compositorChild = getChildOfType(XSDType.SEQUENCE);
            Definition def = (Definition) compositorChild.transform(schema, context);

            if (def != null) {
                baseDef = def;
            }
        } else if (hasChildOfType(XSDType.CHOICE)) {
            baseDef.removeChildByName("xmlns:xsi");
            baseDef.removeChildByName("xsi:type");

            XSDNode compositorChild = getChildOfType(XSDType.CHOICE);
            AssocDef ad = (AssocDef) compositorChild.transform(schema, context);

            // The choice result stands in for the base's first child only; when getChild(0) gives
            // null, the choice result is not added.
            AssocDef child = baseDef.getChild(0);
            if (ad != null && child != null) {
                baseDef.removeChild(child);
                baseDef.addChild(ad);
            }
        } else if (hasChildOfType(XSDType.GROUP)) {
            baseDef.removeChildByName("xmlns:xsi");
            baseDef.removeChildByName("xsi:type");

            XSDNode compositorChild = getChildOfType(XSDType.GROUP);
            Object se = compositorChild.transform(schema, context);

            if (se != null) {
                // A group may transform to an AssocDef, which replaces the first child as a choice
                // does, or to a Definition, which replaces the whole base.
                if (se instanceof AssocDef) {
                    AssocDef groupAssocDef = (AssocDef) se;
                    AssocDef child = baseDef.getChild(0);
                    if (child != null) {
                        baseDef.removeChild(child);
                        baseDef.addChild(groupAssocDef);
                    }
                } else {
                    baseDef = (Definition) se;
                }
            }
        } else {
            // no compositor child: clear out all the children of the base def,
            // unless it is a SOAP encoded array
            baseDef.removeChildByName("xmlns:xsi");
            baseDef.removeChildByName("xsi:type");
            // Only a base whose ID is "soapenc:Array" keeps its element placeholder; every other
            // base loses all of its children.
            if (checkForSOAPEncodedArrays(baseDef)) {
                handleSOAPEncodedArrayDefinition(baseDef, schema, context);
            }else{
                baseDef.clearAllChildren();
            }
        }

        return baseDef;
    }

    @SuppressWarnings("unchecked")
    private void processAttributeBasedChildren(Definition restrictedDef, Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        // Three passes run in order (attribute, anyAttribute, attributeGroup), and each removes
        // any same-named child before adding, so a later entry wins even across passes. For
        // example, an attribute group member "lang" replaces an attribute "lang" added in the
        // first pass.
        for (XSDNode attChild : getChildrenOfType(XSDType.ATTRIBUTE)) {
            AssocDef ad = (AssocDef) attChild.transform(schema, context);
            if (ad != null) {

                // An arrayType attribute gets its required flags and fixed value before it
                // replaces the inherited one.
                handleSOAPArrayTypeAtts(context, attChild, ad);
                // the new attribute should override the old one
                restrictedDef.removeChildByName(ad.getName());
                restrictedDef.addChild(ad);
            }
        }

        for (XSDNode attChild : getChildrenOfType(XSDType.ANYATTRIBUTE)) {
            AssocDef ad = (AssocDef) attChild.transform(schema, context);
            if (ad != null) {
                // the new attribute should override the old one
                restrictedDef.removeChildByName(ad.getName());
                restrictedDef.addChild(ad);
            }
        }

        for (XSDNode attChild : getChildrenOfType(XSDType.ATTRIBUTEGROUP)) {
            Definition attGroupDef = (Definition) attChild.transform(schema, context);
            if (attGroupDef != null) {
                for (AssocDef ad : attGroupDef.getChildrenRO()) {
                    // the new attribute should override the old one
                    restrictedDef.removeChildByName(ad.getName());
                    restrictedDef.addChild(ad);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addRestrictionsToAssocDef(AssocDef baseAD, Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
        // The first enumeration facet wipes the inherited enumerations, so enumeration lists
        // replace one another rather than merge; patterns always accumulate; any other facet
        // replaces the base facet of the same type. For example, base enums {A,B,C} with
        // restriction enums {A,B} give {A,B}, and base maxLength 10 with restriction maxLength 5
        // keeps only 5.
        boolean hasRemovedEnums = false;

        for (XSDNode child : getChildrenOfType(XSDType.CONSTRAININGFACET)) {
            Restriction res = (Restriction) child.transform(schema, context);
            ConstrainingFacet facet = res.getConstrainingFacet();

            if (facet == ConstrainingFacet.ENUMERATION) {

                if (hasRemovedEnums == false) {
                    for (Restriction enumRes : baseAD.getRestrictionsChild().getRestrictionsOfFacetType(ConstrainingFacet.ENUMERATION)) {
                        baseAD.getRestrictionsChild().removeChild(enumRes);
                    }

                    hasRemovedEnums = true;
                }

                baseAD.getRestrictionsChild().addChild(res);

            } else if (facet == ConstrainingFacet.PATTERN) {
                baseAD.getRestrictionsChild().addChild(res);
            } else {

                Restriction oldRes = baseAD.getRestrictionsChild().getRestrictionOfFacetType(facet);
                if (oldRes != null) {
                    baseAD.getRestrictionsChild().removeChild(oldRes);
                }

                baseAD.getRestrictionsChild().addChild(res);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void updateADIfFractionDigitsAreZero(AssocDef baseAD) throws CyclicTransformationException {
        boolean needsChange = false;

        String id = baseAD.getID();

        if (id != null && (id.equals("#Double") || id.equals("#Float"))) {

            loop: for (XSDNode child : getChildrenOfType(XSDType.CONSTRAININGFACET)) {
                if (((ConstrainingFacetXSDNode) child).getFacet() == ConstrainingFacet.FRACTIONDIGITS) {
                    // The facet node is transformed with a null schema and context only to read
                    // its value.
                    Restriction r = (Restriction) child.transform(null, null);

                    if (r.getValue() != null && r.getValue().equals("0")) {
                        needsChange = true;
                    }

                    break loop;
                }
            }
        }

        if (needsChange)
            baseAD.setID("#Integer");
    }

    /**
     * Special handling for definitions that represent SOAP Encoded Arrays
     *
     * @param baseDef The soap encoded array definition
     * @param schema The schema to add any array child definitions to
     * @param context The transformation context
     * @throws CyclicTransformationException if the array definition contains a cycle
     */
        private void handleSOAPEncodedArrayDefinition(Definition baseDef, Schema schema, XSDTransformerContext context) throws CyclicTransformationException{
        // Children are visited from the last index down so that removals do not shift the children
        // still to be visited. Every child not identified as "xml.Element" is removed, and the
        // lowest-index element child ends up as the placeholder.
        AssocDef anyChild = null;
        for(int i=baseDef.getChildrenRO().size()-1; i >= 0; --i){
            AssocDef child = baseDef.getChild(i);
            if("xml.Element".equals(child.getID())){
                 anyChild = child;
            }else{
                baseDef.removeChild(child);
            }
        }

        // The item type comes from the first attribute child's arrayType QName with every "[]"
        // stripped from its local name, so "Item[][]" becomes "Item".
        if(anyChild != null && hasChildOfType(XSDType.ATTRIBUTE)){
            XSDNode childOfType = getChildOfType(XSDType.ATTRIBUTE);
            if(childOfType != null){
                QName attributeValue = context.getXsdNodeLocator().getQName(SOAPConstants.SOAP_ENCODED_WSDL_ARRAY_TYPE,  childOfType);
                if(attributeValue != null){
                     QName newValue = new QName(attributeValue.getNamespace(), attributeValue.getLocalName().replaceAll("\\[\\]", ""));
                     X_populateSOAPEncodedArrayItemDefinition(newValue, context, schema, anyChild);
                }
            }
        }

        // Adds an optional, fixed-name attribute xmlns:soapenc whose fixed value is the SOAP
        // encoding namespace URI.
        AssocDef soapEncAssocDef = SchemaElementFactory.createAssocDef();
        soapEncAssocDef.setID("#String");
        soapEncAssocDef.setIDFixed(true);
        soapEncAssocDef.setMetaType("xml.Attribute");
        soapEncAssocDef.setMinChild(0);
        soapEncAssocDef.setMaxOccurs(1);
        soapEncAssocDef.setGroup(0);
        soapEncAssocDef.setNoEmptyNames(true);
        soapEncAssocDef.setName("xmlns:soapenc");
        soapEncAssocDef.setNameFixed(true);
        soapEncAssocDef.setValue("http://schemas.xmlsoap.org/soap/encoding/");
        soapEncAssocDef.setValueFixed(true);
        baseDef.addChild(soapEncAssocDef);
    }

    /**
     * @return true if the definition is the SOAP encoded array type, false otherwise.
     */
    private boolean checkForSOAPEncodedArrays(Definition baseDef) {
        return "soapenc:Array".equals(baseDef.getID());
    }

    /**
     * Special handling for @arrayType attributes that must be restricted for the string values that they represent
     *
     * @param context The current xsd transformation context
     * @param attChild  The attribute node
     * @param ad The resulting schema type
     */
    private void handleSOAPArrayTypeAtts(
            XSDTransformerContext context, XSDNode attChild, AssocDef ad) {
        // Only soapenc:arrayType is changed: it becomes required and gets a fixed value. A type in
        // the XML Schema namespace is written as "xsd:" plus its local name (local name "string[]"
        // gives "xsd:string[]"); any other type keeps the raw attribute text.
        if("soapenc:arrayType".equals(ad.getName())){
            ad.setMinOccurs(1);
            ad.setDefaultOccurs(1);
            String attributeValueWithPrefix = null;
            QName attributeValue = context.getXsdNodeLocator().getQName(SOAPConstants.SOAP_ENCODED_WSDL_ARRAY_TYPE,  attChild);
            if(attributeValue != null){
                if("http://www.w3.org/2001/XMLSchema".equals(attributeValue.getNamespace())){
                    attributeValueWithPrefix = new StringBuilder("xsd:").append( attributeValue.getLocalName()).toString();
                }else{
                    attributeValueWithPrefix = attChild.getAttributes().get(SOAPConstants.SOAP_ENCODED_WSDL_ARRAY_TYPE);
                }
            }
            if(attributeValueWithPrefix != null){
                ad.setValue(attributeValueWithPrefix);
                ad.setValueFixed(true);
            }
        }
    }

       /**
        * Replaces the xs:any place holder with the item definition of the array
        * @param newValue The QName (@arrayType) of the schema items
        * @param context The transformation context
        * @param schema The schema being transformed
        * @param anyPlaceHolder The place holder
        * @throws CyclicTransformationException if transforming the item type runs into a cycle
        */
        private void X_populateSOAPEncodedArrayItemDefinition(QName newValue, XSDTransformerContext context, Schema schema, AssocDef anyPlaceHolder) throws CyclicTransformationException {
              // Items in the XML Schema namespace are resolved as simpleType, and all others as
              // complexType. The cache is tried first, then a node lookup; an unresolved item
              // leaves the placeholder unchanged.
              XSDType type = XSDType.COMPLEXTYPE;

              if("http://www.w3.org/2001/XMLSchema".equals(newValue.getNamespace())){
                  type = XSDType.SIMPLETYPE;
              }

              Object cached = getCached(newValue, context, type);

              if(cached == null){
                  XSDNode node = null;
                  try{
                      node = context.getNode(newValue, type);
                  }catch(NodeNotFoundException e){
                      // an unresolved item type leaves the place holder as it is
                  }
                  if(node!=null)
                      cached = node.transform(schema, context);
              }

              if( cached == null)
                  return;

            // A simple item gets a wrapper Definition named "simpleArrayItemOf" plus its ID
            // without "#", so #String gives simpleArrayItemOfString. The wrapper is created once
            // among the schema definitions and reused after that.
            if (type == XSDType.SIMPLETYPE) {
                String id = ((SchemaElement)cached).getID();
                String  simpleTypeArrayItemID = new StringBuilder("simpleArrayItemOf").append(id.replaceAll("#", "")).toString();
                if( schema.getDefinitions().getChild(simpleTypeArrayItemID) == null){
                    Definition d = SchemaElementFactory.createDefinition();
                    d.setID(simpleTypeArrayItemID);
                    d.setNameFixed(true);
                    d.setMaxChild(1);
                    d.setMinChild(1);
                    d.setMetaType("xml.Element");
                    d.addChild((AssocDef)cached);
                    schema.getDefinitions().addChild(d);
                }
                anyPlaceHolder.setID(simpleTypeArrayItemID);
                anyPlaceHolder.setName(simpleTypeArrayItemID);
            }else{
                String id = ((SchemaElement)cached).getID();
                anyPlaceHolder.setID(id);
                anyPlaceHolder.setName(id);
            }
        }
  }
