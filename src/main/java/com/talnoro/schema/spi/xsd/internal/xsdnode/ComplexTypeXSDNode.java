/*
 * Turns an XSD complexType into a Definition for an XML element whose children are AssocDefs for
 * its content model and its attributes. processChildren merges simple or complex content, at most
 * one model group and every kind of attribute child into one Definition; a type with no content
 * gets a single text child instead. Global types are looked up in the context cache first. Once
 * transformed, onTransformComplete caches them by qualified name and, unless abstract, registers
 * them in the schema's definitions and the namespace map. The xsi:type and xmlns:xsi attributes
 * are added when the type is abstract or has a base type found by the locator; a global type with
 * neither has them removed.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.QName;

import org.apache.commons.lang.StringUtils;

/**
 * Implements an XML schema complex type definition.
 */
public class ComplexTypeXSDNode extends XSDNode {

	private static final String XML_SCHEMA_INSTANCE_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
	/**
	 * Names under which the xsi attributes are stored among a definition's children;
	 * removeXsiAttributes and containsXsiTypeAD match on these names.
	 */
	private static final String XSI_NAMESPACE_DECL = "xmlns:xsi";
	private static final String XSI_TYPE_ATTRIBUTE_NAME = "xsi:type";
	public final static String COMPLEX_TYPE = "complexType";

	@Override
	public XSDType getType() {
		return XSDType.COMPLEXTYPE;
	}

	@Override
	protected boolean isReferencable() {
		return true;
	}

	@Override
	public SchemaElement doTransform(Schema schema, XSDTransformerContext context)
			throws CyclicTransformationException {
		if (this.isGlobal()) {
			return transformGlobal(schema, context);
		} else {
			return transformLocal(schema, context);
		}
	}

	private Definition transformLocal(Schema schema, XSDTransformerContext context)
			throws CyclicTransformationException {
		Definition def;
		// Children beyond the annotations mean real content; otherwise the type gets text content
		// only.
		if (getChildCount() > getAnnotationOffset()) {
			def = processChildren(schema, context);
		} else {
			def = SchemaElementFactory.createDefinition();
			def.setMinChild(0);
			def.setMaxChild(-1);
			AssocDef ad = SchemaElementFactory.createAssocDef();
			// An empty local type gets one unnamed "#String" child with meta type xml.Text.
			ad.setID("#String");
			ad.setIDFixed(true);
			ad.setNoEmptyNames(false);
			ad.setName("");
			ad.setNameFixed(true);
			ad.setMetaType("xml.Text");
			setDefaults(def, context);
			def.addChild(ad);
		}
		//if defined as abstract then we still need to record the xsi:type attribute name 
		if(isAbstract()){
			appendXsiAttributes(def, context); 	
		}

		return def;
	}

	private SchemaElement transformGlobal(Schema schema, XSDTransformerContext context)
	throws CyclicTransformationException {
		
		// A cache hit is returned unchanged and skips all the xsi handling below.
		Definition def = (Definition) getCached(XSDTransformUtils.getName(context, this), context, XSDType.COMPLEXTYPE);

		if (def == null) {
			
			if (getChildCount() > getAnnotationOffset()) {
				def = processChildren(schema, context);
			} else {
				def = SchemaElementFactory.createDefinition();
				def.setMinChild(0);
				def.setMaxChild(-1);
				setDefaults(def, context);
				// An abstract global type with no content gets no text child, only the xsi
				// attributes added further down.
				if(!isAbstract()){
					AssocDef ad = SchemaElementFactory.createAssocDef();
					ad.setID("#String");
					ad.setIDFixed(true);
					ad.setNoEmptyNames(false);
					ad.setName("");
					ad.setNameFixed(true);
					ad.setMetaType("xml.Text");
					setDefaults(def, context);
					def.addChild(ad);
				}
			}
			// Derived types get xsi attributes; for other types, any xsi:type or xmlns:xsi taken
			// over from content is removed by name.
			final ComplexTypeXSDNode baseType = context.getXsdNodeLocator().getBaseTypeOfDerivationType(context.getCallStack(), this);
			if(baseType != null)
			{
				appendXsiAttributes(def, context); 
			} else {
				removeXsiAttributes(def); 
			}
			//if defined as abstract then we still need to record the xsi:type attribute name 
			if(isAbstract()){
				appendXsiAttributes(def, context); 	
			}
		}
		return def;
	}

	@Override
	protected void onTransformComplete(Schema schema, XSDTransformerContext context, Object transform) {
		Definition def = (Definition) transform;
		// Abstract types stay out of the schema's definitions and the namespace map, but are still
		// cached under their qualified name.
		if(!isAbstract()) {
			schema.getDefinitions().addChild(def);
			context.getNSDefinitionMap().put(def, this);
		}
		final QName name = XSDTransformUtils.getName(context, this);
		context.getSchemaElementCache().addComplexTypeDefinition(name, def);
	}

	/**
	 * Remove the xsi namespace declaration and xsi:type attribute from a definition
	 * @param def
	 */
	private void removeXsiAttributes(Definition def) {
		def.removeChildByName(XSI_NAMESPACE_DECL);
		def.removeChildByName(XSI_TYPE_ATTRIBUTE_NAME);
	}

	/**
	 * Add a namespace AD to the definition
	 * @param def
	 * @param context 
	 */
	public AssocDef addNamespaceAD(Definition def, XSDTransformerContext context) {
		String value = null;
		// The namespace comes from the type's qualified name; a type without a name attribute
		// passes null to addNsAssocDefForDef.
		if (this.hasAttribute(XSDAttributeNames.NAME)) {
			final QName name = XSDTransformUtils.getName(context, this);
			value = name.getNamespace();
		}
		return addNsAssocDefForDef(def, value);
	}

	/**
	 * Add the xsi namespace declaration and xsi:type attribute if missing
	 * @param def
	 * @param context
	 */
	private void appendXsiAttributes(Definition def, XSDTransformerContext context) {

		AssocDef xsinsAD = createXsiInstanceAD();
		AssocDef xsitypeAD = createXsiTypeAD();

		// Only a non-abstract derived type gets an xsi:type value, its own output name, plus a
		// namespace AD; in every other case xsi:type is added with no value.
		if (!isAbstract()) {
			final ComplexTypeXSDNode baseType = getBaseType(context);
			if (baseType != null) {
				xsitypeAD.setValue(context.getOutputName(this));
				addNamespaceAD(def, context);
			} 
		}

		if( !def.getChildrenRO().contains(xsinsAD)) {
			def.addChild(xsinsAD);
		}
		// xsi:type is matched by name, so calling this twice on one definition, as transformGlobal
		// can for a derived abstract type, adds it only once.
		if (!containsXsiTypeAD(def)) {
			def.addChild(xsitypeAD);
		}
	}

	private ComplexTypeXSDNode getBaseType(XSDTransformerContext context) {
		return context.getXsdNodeLocator().getBaseTypeOfDerivationType(context.getCallStack(), this);
	}

	private boolean containsXsiTypeAD(Definition def) {
		return def.getChildrenRO()
				.stream()
				.anyMatch(ad -> StringUtils.equals(ad.getName(), XSI_TYPE_ATTRIBUTE_NAME));
	}

	private static AssocDef createXsiTypeAD() {
		AssocDef xsitypeAD = SchemaElementFactory.createAssocDef();
		xsitypeAD.setID("#QName");
		xsitypeAD.setIDFixed(true);
		xsitypeAD.setNoEmptyNames(true);
		xsitypeAD.setMetaType("xml.Attribute");
		xsitypeAD.setGroup(-2);
		xsitypeAD.setValueFixed(true);
		xsitypeAD.setNameFixed(true);
		xsitypeAD.setName(XSI_TYPE_ATTRIBUTE_NAME);
		return xsitypeAD;
	}

	private static AssocDef createXsiInstanceAD() {
		AssocDef xsinsAD = SchemaElementFactory.createAssocDef();
		xsinsAD.setID("#String");
		xsinsAD.setIDFixed(true);
		xsinsAD.setNoEmptyNames(true);
		xsinsAD.setMetaType("xml.Attribute");
		xsinsAD.setGroup(-2);
		xsinsAD.setValueFixed(true);
		xsinsAD.setValue(XML_SCHEMA_INSTANCE_NAMESPACE);
		xsinsAD.setNameFixed(true);
		xsinsAD.setName(XSI_NAMESPACE_DECL);
		return xsinsAD;
	}

	private void setDefaults(Definition def, XSDTransformerContext context) {
		// Global types take their ID and name from the output name, while local types get empty
		// ones; both kinds get meta type xml.Element.
		if (this.isGlobal()) {
			String outputName = context.getOutputName(this);

			def.setID(outputName);
			def.setName(outputName);
			def.setNameFixed(true);
		} else {
			def.setID("");
			def.setName("");
		}
		def.setMetaType("xml.Element");
	}

	private Definition processChildren(Schema schema, XSDTransformerContext context)
	throws CyclicTransformationException {
		Definition def = SchemaElementFactory.createDefinition();
		XSDNode child = (XSDNode) getChild(getAnnotationOffset());
		// Simple or complex content transforms to a full Definition that replaces the fresh one,
		// and an inherited xsi:type is re-pointed to this type's output name.
		if (child.getType() == XSDType.SIMPLECONTENT
				|| child.getType() == XSDType.COMPLEXCONTENT) {
			final Definition contentDef = (Definition) child.transform(schema, context);
			if (contentDef != null) {
				def = contentDef;
				final AssocDef xsiTypeAD = def.getChildByName(XSI_TYPE_ATTRIBUTE_NAME);
				if(xsiTypeAD != null){
					xsiTypeAD.setValue(context.getOutputName(this));
				}
			}
		}

		// Only the first of sequence, choice, all and group that is present, checked in that
		// order, is processed.
		if (hasChildOfType(XSDType.SEQUENCE)) {
			XSDNode childNode = this.getChildOfType(XSDType.SEQUENCE);
			final Definition seqDef = (Definition) childNode.transform(schema, context);
			if (seqDef != null) {
				for (AssocDef aDef : seqDef.getChildrenRO()) {
					// Sequence, all and attribute results are cloned before they are added, while
					// group, anyAttribute and attributeGroup results are added as returned.
					def.addChild(aDef.clone());
				}
				setDefaults(def, context);
			}
		} else if (hasChildOfType(XSDType.CHOICE)) {
			final XSDNode childNode = this.getChildOfType(XSDType.CHOICE);
			final AssocDef ad = (AssocDef) childNode.transform(schema, context);
			if (ad != null) {
				def.addChild(ad);
			}
		} else if (hasChildOfType(XSDType.ALL)) {
			XSDNode childNode = this.getChildOfType(XSDType.ALL);
			final Definition allDef = (Definition) childNode.transform(schema, context);
			if (allDef != null) {
				for (AssocDef ad : allDef.getChildrenRO()) {
					def.addChild(ad.clone());
				}
				setDefaults(def, context);
			}
		} else if (hasChildOfType(XSDType.GROUP)) {
			XSDNode childNode = this.getChildOfType(XSDType.GROUP);
			final Object se = childNode.transform(schema, context);
			if (se != null) {
				if (!(se instanceof AssocDef)) {
					final Definition seqDef = (Definition) se;
					for (AssocDef aDef : seqDef.getChildrenRO()) {
						def.addChild(aDef);
					}
					setDefaults(def, context);
				} else {
					def.addChild((AssocDef) se);
				}
			}
		}
		for (XSDNode childNode : getChildrenOfType(XSDType.ATTRIBUTE)) {
			AssocDef ad = (AssocDef) childNode.transform(schema, context);
			if (ad != null) {
				def.addChild(ad.clone());
			}
		}
		for (XSDNode childNode : getChildrenOfType(XSDType.ANYATTRIBUTE)) {
			AssocDef ad = (AssocDef) childNode.transform(schema, context);
			if (ad != null) {
				def.addChild(ad);
			}
		}
		for (XSDNode childNode : getChildrenOfType(XSDType.ATTRIBUTEGROUP)) {
			final Definition attGroupDef = (Definition) childNode.transform(schema, context);
			if (attGroupDef != null) {
				for (AssocDef ad : attGroupDef.getChildrenRO()) {
					def.addChild(ad);
				}
			}
		}
		// Running this again at the end gives every path, including choice-only and attribute-only
		// types, its ID, name and meta type. It also replaces a name taken over from simple or
		// complex content; child bounds then become 0..-1.
		setDefaults(def, context);
		def.setMinChild(0);
		def.setMaxChild(-1);
		return def;
	}

}
