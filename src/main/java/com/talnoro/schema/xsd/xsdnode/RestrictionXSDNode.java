package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.a3.soap.SOAPConstants;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Restriction;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaElementType;
import com.talnoro.schema.xsd.NodeNotFoundException;
import com.talnoro.schema.xsd.XSDTransformerContext;
import com.talnoro.xml.QName;
import com.talnoro.xml.XMLNode;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Turns an xsd:restriction into a schema element. The parent node decides the path: a simpleType
 * parent yields a restricted AssocDef, and anything else is handled as simpleContent or
 * complexContent.
 */
public class RestrictionXSDNode extends XSDNode {

  public static final String RESTRICTION = "restriction";

  @Override
  public XSDType getType() {
    return XSDType.RESTRICTION;
  }

  @Override
  public SchemaElement transform( Schema schema,
                                  XSDTransformerContext context,
                                  boolean shouldClone ) {

    SchemaElement se = null;
    if( ((XSDNode) getParent()).getType() == XSDType.SIMPLETYPE ) {
      se = X_processSimpleTypeRestriction( schema, context );
    }
    else {
      se = X_processComplexTypeRestriction( schema, context );
    }

    // processAnnotation receives se even when resolution failed and se is null.
    processAnnotation( se );

    return se;
  }

  /**
   * With a base attribute the base type is looked up by QName; otherwise the inline simpleType
   * child is transformed. A restriction with neither would hit a null child here.
   */
  private AssocDef X_processSimpleTypeRestriction( Schema schema,  XSDTransformerContext context ) {
    AssocDef baseAD = null;
    if( hasAttribute( XSDAttributeNames.BASE ) ) {
      baseAD = X_processSimpleTypeBaseAttribute( schema, context );
    }
    else {
      XSDNode simpleTypeBase = getChildOfType( XSDType.SIMPLETYPE );
      baseAD = (AssocDef)simpleTypeBase.transform( schema, context );
    }
    //if base ad is null the simpleType of the base Type could not be resolved
    if( baseAD != null ) {
      // This must run before the facets are added, because it reads the fractionDigits facet to
      // decide whether to retype the base.
      X_updateADIfFractionDigitsAreZero(baseAD, context);

      X_addRestrictionsToAssocDef(  baseAD, schema, context );
    }
    return baseAD;
  }

  /**
   * Built-in XML Schema types come from the element cache. Other types are located through the
   * call stack, and a missing type becomes a schema warning with a null result.
   */
  private AssocDef X_processSimpleTypeBaseAttribute( Schema schema, XSDTransformerContext context  ) {
    AssocDef baseType = null;
    QName baseQN = context.getXsdNodeLocator().getQName(XSDAttributeNames.BASE, this);
    if (baseQN.getNamespace() != null  && baseQN.getNamespace().equals("http://www.w3.org/2001/XMLSchema")) {
      baseType = getInBuiltType(baseQN, context.getSchemaElementCache());
    } else {
      List<URI> stack = context.getCallStack();

      try {
      XSDNode baseSimpleType = context.getXsdNodeLocator().getNode(stack, baseQN, XSDType.SIMPLETYPE);
      AssocDef ad = (AssocDef) baseSimpleType.transform(schema, context);
      if (ad != null) {
        baseType = ad;
      }
      } catch( NodeNotFoundException e ) {
        e.setCallingQName(context.getXsdNodeLocator().getOutputName( stack, this));
        schema.getWarnings().add(e.getMessage());
        return null;
      }
    }
    return baseType;
  }

  /**
   * For simpleContent, the facets are applied to the base complex type's value child. For
   * complexContent, the base definition's compositor is replaced by this restriction's own
   * compositor.
   */
  private SchemaElement X_processComplexTypeRestriction( Schema schema,  XSDTransformerContext context ) {
    Definition def = null;
    //There are two types of complexTypeRestriction simpleContent and complexContent. Below is handling
    //simpleContent restrictions
    if( ((XSDNode) getParent()).getType() == XSDType.SIMPLECONTENT) {
      def = X_processSimpleContentBaseAttribute( schema, context );
    }
    else {
      if (hasAttribute(XSDAttributeNames.BASE)) {

        def = X_processComplexContentBaseAttribute(schema, context);
        if (def != null) {
          // The base's xml.Attribute children are saved first, because replacing the compositor
          // can return a new Definition that does not hold them.
          List<AssocDef> atts = new ArrayList<AssocDef>();
          Definition baseDef = def;
          for (AssocDef ad : def.getChildrenRO()) {
            String metaInfo = ad.getMetaInfo();
            if (metaInfo != null && metaInfo.equals("xml.Attribute")) {
              atts.add(ad);
            }
          }
          def = X_processComplexContentCompositorChildren(def, schema, context);
          // The attributes are copied back only when a new Definition replaced the base. If the
          // base was edited in place, it still holds them.
          if (!def.equals(baseDef)) {
            for (AssocDef ad : atts) {
              def.addChild(ad);
            }
          }
        }
      }
    }
    // This restriction's own attributes are merged last, so they override any inherited attribute
    // with the same name.
    if( def != null ) {
      X_processAttributeBasedChildren(def, schema, context);
    }

    return def;
  }

  private Definition X_processSimpleContentBaseAttribute( Schema schema, XSDTransformerContext context ) {
    Definition def = null;
    QName baseType  = context.getXsdNodeLocator().getQName( XSDAttributeNames.BASE, this );
    try {
    XSDNode baseTypeNode = context.getXsdNodeLocator().getNode( context.getCallStack(), baseType, XSDType.COMPLEXTYPE );
    def = (Definition)baseTypeNode.transform(schema,context) ;
    } catch( NodeNotFoundException e ) {
      e.setCallingQName(context.getXsdNodeLocator().getOutputName( context.getCallStack(), this));
      schema.getWarnings().add(e.getMessage());
      return null;
    }
    //Apply the facets to the child that carries restrictions, or to the text child
    AssocDef adWithRestrictions = X_getADWithRestrictions(def);
    if( adWithRestrictions != null ) {
      X_updateADIfFractionDigitsAreZero(adWithRestrictions, context);
      X_addRestrictionsToAssocDef( adWithRestrictions, schema, context );
    }
    return def;
  }

  /**
   * Returns the first child that already has restrictions, otherwise the xml.Text child, otherwise
   * null.
   */
  private AssocDef X_getADWithRestrictions( Definition def ) {
    //Prefer the first child that already has restrictions, otherwise fall back
    //to the xml.Text child
    AssocDef resAd = null;
    for( AssocDef ad : def.getChildrenRO() ) {
      if( ad.hasRestrictions() ) {
        resAd = ad;
        break;
      }
    }
    if( resAd == null ) {
      resAd = def.getChildByMetaInfo("xml.Text");
    }
    return resAd;
  }

  private Definition X_processComplexContentBaseAttribute ( Schema schema, XSDTransformerContext context ) {
    Definition def = null;
    QName baseComplexType = context.getXsdNodeLocator().getQName( XSDAttributeNames.BASE, this );
    try{
      XSDNode baseType = context.getXsdNodeLocator().getNode( context.getCallStack(), baseComplexType, XSDType.COMPLEXTYPE );
      def = (Definition)baseType.transform(schema,context);
    } catch( NodeNotFoundException e ) {
      // The warning names the nearest ancestor that has a name attribute, so that it points to an
      // identifiable type instead of an anonymous restriction.
      XSDNode node = X_getNamedAncestorOrSelf(this);
      if( node == null ) {
        node = this;
      }
      e.setCallingQName(context.getXsdNodeLocator().getOutputName( context.getCallStack(), node));
      schema.getWarnings().add(e.getMessage());
      return null;
    }

    return def;
  }

  /**
   * Walks up through the parents until it reaches a non-blank name attribute. It returns null once
   * the parent is missing or is not an XSDNode.
   */
  private XSDNode X_getNamedAncestorOrSelf(XSDNode node) {
    String name = node.getAttributeValue( XSDAttributeNames.NAME );
    if(StringUtils.isNotBlank(name)) {
      return node;
    }

    XMLNode parent = node.getParent();
    if( parent != null && parent instanceof XSDNode) {
      return X_getNamedAncestorOrSelf((XSDNode) parent);
    }
    return null;
  }

  private Definition X_processComplexContentCompositorChildren( Definition baseDef,
                                                             Schema schema,
                                                             XSDTransformerContext context ) {
    if (baseDef == null) {
      return null;
    }

    //The compositor of the base type is replaced by the one in this restriction
    if( hasChildOfType(XSDType.ALL) ) {
      // must remove children xmlns:xsi and xsi:type
      // these are added because the base type will have a xmlns:xsi and
      // xsi:type child
      baseDef.removeChildByName("xmlns:xsi");
      baseDef.removeChildByName("xsi:type");
      XSDNode compositorChild = getChildOfType( XSDType.ALL );
      Definition def  = (Definition)compositorChild.transform(schema, context);
      if( def != null ) {
        //Replace the baseDef with newly transformed definition
        baseDef = def;
      }
    }
    else if( hasChildOfType(XSDType.SEQUENCE) ) {
      // must remove children xmlns:xsi and xsi:type
      // these are added because the base type will have a xmlns:xsi and
      // xsi:type child
      baseDef.removeChildByName("xmlns:xsi");
      baseDef.removeChildByName("xsi:type");
      XSDNode compositorChild = getChildOfType( XSDType.SEQUENCE );
      Definition def  = (Definition)compositorChild.transform(schema, context);
      if( def != null ) {
        //Replace the baseDef with newly transformed definition
        baseDef = def;
      }
    }
    else if( hasChildOfType(XSDType.CHOICE) ) {
      // must remove children xmlns:xsi and xsi:type
      // these are added because the base type will have a xmlns:xsi and
      // xsi:type child
      baseDef.removeChildByName("xmlns:xsi");
      baseDef.removeChildByName("xsi:type");
      XSDNode compositorChild = getChildOfType( XSDType.CHOICE );
      AssocDef ad  = (AssocDef)compositorChild.transform(schema, context);
      // For choice, only the first child of the base is swapped out. If the base has no children,
      // the transformed choice is dropped.
      AssocDef child = baseDef.getChild(0);
      if( ad != null && child != null) {
        //Replace the old assocdef with this new one
        baseDef.removeChild(child);
        baseDef.addChild(ad);
      }
    }
    else if( hasChildOfType(XSDType.GROUP) ) {
      // must remove children xmlns:xsi and xsi:type
      // these are added because the base type will have a xmlns:xsi and
      // xsi:type child
      baseDef.removeChildByName("xmlns:xsi");
      baseDef.removeChildByName("xsi:type");
      XSDNode compositorChild = getChildOfType( XSDType.GROUP );
      SchemaElement se = compositorChild.transform(schema, context);
      if( se != null ) {
        // A group can transform to an AssocDef, which replaces the first child, or to a
        // Definition, which replaces the whole base.
        if( se.getType() == SchemaElementType.ASSOCDEF) {
          AssocDef groupAssocDef = (AssocDef)se;
          AssocDef child = baseDef.getChild(0);
          if( child != null ) {
            baseDef.removeChild(child);
            baseDef.addChild(groupAssocDef);
          }
        }
        //Replace the baseDef with newly transformed definition
        else baseDef  = (Definition)se;
      }
    }
    //Without a compositor (all,sequence,choice,group(inc group ref)) the children of the
    //definition are cleared, except for SOAP encoded arrays
    else {
      // must remove children xmlns:xsi and xsi:type
      // these are added because the base type will have a xmlns:xsi and
      // xsi:type child
      baseDef.removeChildByName("xmlns:xsi");
      baseDef.removeChildByName("xsi:type");
      // A soapenc:Array base keeps its element child as the item placeholder. Any other base with
      // no compositor loses all of its children.
      if (X_checkForSOAPEncodedArraysFor9849(baseDef)) {
        X_handleSOAPEncodedArrayDefinitionFor9849( baseDef, schema, context );
      } else {
        baseDef.clearAllChildren();
      }
    }

    return baseDef;
  }

  /**
   * Each attribute, anyAttribute and attributeGroup member removes any existing child with the
   * same name before it is added, so each name appears at most once.
   */
  private void X_processAttributeBasedChildren( Definition restrictedDef, Schema schema, XSDTransformerContext context ) {
    for( XSDNode attChild : getChildrenOfType(XSDType.ATTRIBUTE) ) {
      AssocDef ad = (AssocDef)attChild.transform(schema, context);
      if( ad != null ) {
        X_handleSOAPArrayTypeAttsFor9849( context, attChild, ad );
        //Ensure the new attribute does not exist within this definition
        restrictedDef.removeChildByName(ad.getName());
        restrictedDef.addChild(ad);
      }
    }
    for( XSDNode attChild : getChildrenOfType(XSDType.ANYATTRIBUTE) ) {
      AssocDef ad = (AssocDef)attChild.transform(schema, context);
      if( ad != null ) {
        //Ensure the new attribute does not exist within this definition
        restrictedDef.removeChildByName(ad.getName());
        restrictedDef.addChild(ad);
      }
    }
    for( XSDNode attChild : getChildrenOfType(XSDType.ATTRIBUTEGROUP) ) {
      Definition attGroupDef = (Definition)attChild.transform(schema, context);
      if( attGroupDef != null ) {
        for( AssocDef ad : attGroupDef.getChildrenRO() ) {
          //Ensure the new attribute does not exist within this definition
          restrictedDef.removeChildByName(ad.getName());
          restrictedDef.addChild(ad);
        }
      }
    }
  }

  /**
   * Facet rules: the first enumeration clears every inherited enumeration, and later enumerations
   * in this restriction accumulate. Patterns always accumulate. Any other facet replaces an
   * existing facet of the same type.
   */
  private void X_addRestrictionsToAssocDef( AssocDef baseAD, Schema schema, XSDTransformerContext context ) {
    //It is possible that some restrictions (namely enumeration) could appear more than once
    //so if one is defined then this will remove the old ones
    boolean hasRemovedEnums = false;
    for( XMLNode child : getChildrenOfType(XSDType.CONSTRAININGFACET) ) {
      XSDNode xsdChild = (XSDNode)child;
      // Every constraining facet child is expected to transform to a non-null Restriction.
      Restriction res = (Restriction)xsdChild.transform(schema, context);
      ConstrainingFacet facet = res.getConstrainingFacet();
      if( facet == ConstrainingFacet.ENUMERATION ) {
        if( !hasRemovedEnums ) {
          for( Restriction enumRes : baseAD.getRestrictionsChild().getRestrictionsOfFacetType(ConstrainingFacet.ENUMERATION) ) {
            baseAD.getRestrictionsChild().removeChild(enumRes);
          }
          hasRemovedEnums = true;
        }
        baseAD.getRestrictionsChild().addChild(res);
      }
      else if( facet == ConstrainingFacet.PATTERN ) {
        //Patterns are appended rather than replaced
        baseAD.getRestrictionsChild().addChild(res);
      }
      else {
        //An existing restriction of the same facet type is replaced by the new one
        Restriction oldRes = baseAD.getRestrictionsChild().getRestrictionOfFacetType(facet);
        if( oldRes != null ) {
          baseAD.getRestrictionsChild().removeChild(oldRes);
        }
        baseAD.getRestrictionsChild().addChild(res);
      }
    }
  }

  /**
   * A #Double or #Float base restricted with fractionDigits="0" is retyped as #Integer. Only the
   * first fractionDigits facet is examined.
   */
  private void X_updateADIfFractionDigitsAreZero(AssocDef baseAD, XSDTransformerContext context) {
    boolean needsChange = false;
    String id = baseAD.getID();
    if (id != null && (id.equals("#Double") || id.equals("#Float"))) {
      for (XSDNode child : getChildrenOfType(XSDType.CONSTRAININGFACET)) {
        if (child instanceof FractionDigitsXSDNode) {
          // The facet transform is called with null schema and context, so this relies on the
          // facet ignoring both arguments.
          Restriction r = (Restriction) child.transform(null, null);
          if (r.getValue() != null && r.getValue().equals("0")) {
            needsChange = true;
          }
          break;
        }
      }
    }
    if(needsChange) {
      baseAD.setID("#Integer");
    }
  }
  
  /**
   * The loop runs from the end backwards, so removing a child does not shift the indices still to
   * be visited. The element kept at the end is the lowest-index xml.Element.
   */
  private void X_handleSOAPEncodedArrayDefinitionFor9849( Definition baseDef, Schema schema, XSDTransformerContext context ) {
    // remove every child that is not an xml.Element (e.g. xml.Attribute
    // items such as xmlns:soapenc); the first remaining element is used
    // as the placeholder for the array items
    AssocDef anyChild = null;
    for( int i = baseDef.getChildCount() - 1; i >= 0; i--) {
      AssocDef child =  baseDef.getChild(i);
      
      if ("xml.Element".equals(child.getID())) {
        anyChild = child;
      } else {
        baseDef.removeChild(child);
      }
    }

    // if there is an xml.Element and an attribute "soapenc:arrayType"
    // attempt to translate this into its type and load in the type
    // definition for the array items
    if (anyChild != null && hasChildOfType(XSDType.ATTRIBUTE)) {
      // Only the first attribute child is checked for the array type.
      XSDNode childOfType = getChildOfType(XSDType.ATTRIBUTE);
      if (childOfType != null) {
        QName attributeValue = context.getXsdNodeLocator().getQName(SOAPConstants.SOAP_ENCODED_WSDL_ARRAY_TYPE,childOfType);
        if (attributeValue != null) {
          // Array brackets are removed from the local name, so "string[]" becomes "string" and
          // "Item[][]" becomes "Item".
          QName newValue = new QName(attributeValue.getNamespace(), attributeValue.getLocalName().replaceAll("\\[\\]", ""));
          X_populateSOAPEncodedArrayItemDefinitionFor9849(newValue, context, schema, anyChild);
        }
      }
    }

    // create additional attribute for baseDef:
    // xmlns:soapenc="http://schemas.xmlsoap.org/soap/encoding/"
    AssocDef soapEncAssocDef = SchemaElementFactory.createAssocDef(null);
    soapEncAssocDef.setID("#String");
    soapEncAssocDef.setIDFixed(true);
    soapEncAssocDef.setMetaInfo("xml.Attribute");
    soapEncAssocDef.setMinChild(0);
    soapEncAssocDef.setMaxOccurs(1);
    soapEncAssocDef.setGroup(0);
    soapEncAssocDef.setNoEmptyNames( true );
    soapEncAssocDef.setName("xmlns:soapenc");
    soapEncAssocDef.setNameFixed(true);
    soapEncAssocDef.setValue("http://schemas.xmlsoap.org/soap/encoding/");
    soapEncAssocDef.setValueFixed(true);
    baseDef.addChild(soapEncAssocDef);
  }

  /**
   * The array case is recognised only by the definition ID being exactly "soapenc:Array".
   */
  private boolean X_checkForSOAPEncodedArraysFor9849(Definition baseDef) {
    // conditions for SOAPEncodedArray:
    // 1.) baseDef ID is "soapenc:Array"
    return  "soapenc:Array".equals( baseDef.getID() );
  }

  /**
   * The value is fixed only when an arrayType value is present. XML Schema types are rewritten
   * with an "xsd:" prefix; other types keep the raw attribute text, prefix included.
   */
  private void X_handleSOAPArrayTypeAttsFor9849(XSDTransformerContext context, XSDNode attChild, AssocDef ad) {
    // The soapenc:arrayType attribute is made mandatory (default occurs 1)
    // and its value is fixed to the declared array type
    if ("soapenc:arrayType".equals(ad.getName())) {
      ad.setMinOccurs(1);
      ad.setDefaultOccurs(1);

      String attributeValueWithPrefix = null;

      QName attributeValue = context.getXsdNodeLocator().getQName(SOAPConstants.SOAP_ENCODED_WSDL_ARRAY_TYPE, attChild);
      if (attributeValue != null) {
      if ("http://www.w3.org/2001/XMLSchema".equals(attributeValue.getNamespace())) {
        attributeValueWithPrefix =  new StringBuilder( "xsd:" ).append( attributeValue.getLocalName() ).toString();
      } else {
        attributeValueWithPrefix = (String) attChild.getAttributes().get(SOAPConstants.SOAP_ENCODED_WSDL_ARRAY_TYPE);
      }
      }
      if (attributeValueWithPrefix != null) {
        ad.setValue(attributeValueWithPrefix);
        ad.setValueFixed(true);
      }
    }
  }

  /**
   * If the item type cannot be found, the method returns silently and the placeholder stays
   * unchanged.
   */
  private void X_populateSOAPEncodedArrayItemDefinitionFor9849(QName newValue, XSDTransformerContext context, Schema schema, AssocDef anyPlaceHolder) {
    // look up a simple type for the XML Schema namespace, otherwise
    // a complex type with the qualified name
    XSDType type = XSDType.COMPLEXTYPE;
    if ("http://www.w3.org/2001/XMLSchema".equals( newValue.getNamespace() )) {
      type = XSDType.SIMPLETYPE;
    }

    SchemaElement<?, ?> cached = getCached( newValue, context, type );
    if (cached == null) {
      XSDNode node = null;
      try {
          node = context.getXsdNodeLocator().getNode(context.getCallStack(), newValue, type );
      } catch( NodeNotFoundException e ) {
          //node stays null
      }
      if(node != null) {
        cached = node.transform( schema, context );
      }
    }
    if (cached == null) {
      return;
    }

    if (type == XSDType.SIMPLETYPE) {
      // string values need to have the values in a wrapping
      // element
      // so setup a wrapping element definition with the type of
      // the array type
      String simpleTypeArrayItemID = new StringBuilder( "simpleArrayItemOf" ).append( cached.getID().replaceAll("#","")).toString();
      // The wrapper definition is created once per item type and shared by later arrays of that
      // type.
      if (schema.getDefinitionsChild().getChild(simpleTypeArrayItemID) == null) {
        Definition definition = SchemaElementFactory.createDefinition();
        definition.setID(simpleTypeArrayItemID);
        definition.setNameFixed(true);
        definition.setMaxChild(1);
        definition.setMinChild(1);
        definition.setMetaInfo("xml.Element");

        definition.addChild((AssocDef) cached);

        // add this definition to the schema
        schema.getDefinitionsChild().addChild(definition);
      }

      // replace the any placeholder for this new defintion
      anyPlaceHolder.setID( simpleTypeArrayItemID );
      anyPlaceHolder.setName(simpleTypeArrayItemID);
    } else if (type == XSDType.COMPLEXTYPE) {
      // replace the any placeholder for this new defintion
      anyPlaceHolder.setID(cached.getID());
      anyPlaceHolder.setName(cached.getID());
    }
  }
}
