/*
 * Turns an XSD element node into schema model objects: a Definition for the element's content, or
 * an AssocDef that stands in for it. doTransform splits on scope. Global elements are looked up in
 * the cache by qualified name and otherwise built by processGlobalTransform. Local elements go
 * through processLocalTransform, which follows a ref attribute, a type attribute or an inline type
 * child. Cycles, found through the context's transformation stack or a
 * CyclicTransformationException, produce placeholder AssocDefs and mark the node untransformable.
 * processTypeAttribute records a complex type in absCT and absCTName, and isAbstractComplexType
 * and isDerivedComplexType read those fields, so both checks give false until a type has been
 * processed.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.NodeNotFoundException;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.utils.StringUtils;
import com.talnoro.xml.QName;
import com.talnoro.xml.XMLNode;

import java.text.MessageFormat;
import java.util.List;

public class ElementXSDNode extends XSDNode {

	public static final String ELEMENT = "element"; //$NON-NLS-1$

	/**
	 * Compared against the resolved type attribute. A global element of this type gets an open,
	 * empty Definition; a local one gets a renamed clone of the cached anyType AssocDef.
	 */
	private static final QName s_anyTypeQN = new QName("http://www.w3.org/2001/XMLSchema", "anyType"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Set by processTypeAttribute whenever the resolved type node is a complex type, abstract or
	 * not. It stays null otherwise, which keeps both abstract-type checks false.
	 */
	private ComplexTypeXSDNode absCT;
	private String absCTName;

	@Override
	public XSDType getType() {
		return XSDType.ELEMENT;
	}

	@Override
	protected boolean isReferencable() {
		return true;
	}

	@Override
	public SchemaElement doTransform(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
		SchemaElement ele;
		// Global elements are built once and then served from the cache. Nillable handling runs
		// only on a fresh build, so a cached Definition is not given a second xsi:nil child.
		if(this.isGlobal()) {
			// global element - special processing
			QName qName = XSDTransformUtils.getName(context, this);
			ele = getCached(qName, context, XSDType.ELEMENT);
			if(ele == null) {
				ele = processGlobalTransform(qName, schema, context);
				processNillableAttribute(context, ele);
			}
		} else {
			// Local elements skip the cache, so the nillable child is added on every local
			// transform.
			ele = processLocalTransform(schema, context);
			processNillableAttribute(context, ele);
		}
		return ele;
	}

	/**
	 * Placeholder used when a cycle stops the real transform. It carries this element's positional
	 * ID, name and occurrence bounds, so it can sit where the real content would be.
	 */
	private AssocDef createFutureAssocDef(XSDTransformerContext context) {
		AssocDef ad = SchemaElementFactory.createAssocDef();

		ad.setMetaType("xml.Element"); //$NON-NLS-1$
		String outputName = context.getOutputName(this);
		ad.setID(generateUniqueLocalID(outputName));
		ad.setName(outputName);
		ad.setIDFixed(true);
		ad.setNameFixed(true);

		processOccurs(ad);

		return ad;
	}

	/**
	 * A missing attribute leaves the AssocDef's own bound unchanged. "unbounded" maps to -1, and a
	 * non-numeric value throws NumberFormatException.
	 */
	void processOccurs(AssocDef ad) {
		// set the min and max occurrences
		if(hasAttribute(XSDAttributeNames.MAX_OCCURS)) {
			String occursValue = getAttributeValue(XSDAttributeNames.MAX_OCCURS);
			if(occursValue.equals("unbounded")) { //$NON-NLS-1$
				ad.setMaxOccurs(-1);
			} else {
				// Parsed as a long so that large values reach the clamp instead of overflowing.
				// For example, "3000000000" becomes -1 (unbounded), while "5" becomes 5.
				long val = Long.parseLong(occursValue);
				if(val >= Integer.MAX_VALUE) {
					ad.setMaxOccurs(-1);
				} else {
					ad.setMaxOccurs((int)val);
				}
			}
		}
		if(hasAttribute(XSDAttributeNames.MIN_OCCURS)) {
			String occursValue = getAttributeValue(XSDAttributeNames.MIN_OCCURS);
			if(occursValue.equals("unbounded")) { //$NON-NLS-1$
				ad.setMinOccurs(-1);
			} else {
				// Parsed as an int, so a minOccurs beyond int range throws NumberFormatException.
				ad.setMinOccurs(Integer.parseInt(occursValue));
			}
		}
	}

	public String getAbstractComplexTypeName() {
		return absCTName;
	}

	/**
	 * Returns null for a local element whose form is "unqualified", compared case-insensitively.
	 * Otherwise the namespace comes from the name attribute, or from ref if there is no name, and
	 * is null when neither attribute is present.
	 */
	public AssocDef addNamespaceAD(Definition def, XSDTransformerContext context) {
		if(!this.isGlobal() && hasAttribute(XSDAttributeNames.FORM)) {
			String form = getAttributeValue(XSDAttributeNames.FORM);
			if(form != null && form.equalsIgnoreCase("unqualified")) { //$NON-NLS-1$
				// local element with unqualified form, do not add namespace
				return null;
			}
		}

		String value = null;
		if (hasAttribute(XSDAttributeNames.NAME)) {
			value = XSDTransformUtils.getName(context, this).getNamespace();
		}
		else if (hasAttribute(XSDAttributeNames.REF)) {
			value = XSDTransformUtils.getRef(context, this).getNamespace();
		}

		return addNsAssocDefForDef(def, value);
	}

	/**
	 * Global elements use the plain output name as their ID, where local ones use the positional
	 * ID. With no type attribute and no inline type, the Definition gets a single nameless
	 * xml.Text child with ID #String that carries any fixed or default value.
	 */
	private SchemaElement processGlobalTransform(QName elementName, Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
		Definition def = null;

		String outputName = context.getOutputName(this);

		// create the definition
		if(hasAttribute(XSDAttributeNames.TYPE)) {
			def = processGlobalType(schema, context, outputName);
			// A null type result becomes a null element. The NodeNotFoundException path in
			// processTypeAttribute records a warning first.
			if (def == null) {
				return null;
			}
		} else if(hasChildOfType(XSDType.COMPLEXTYPE) || hasChildOfType(XSDType.SIMPLETYPE)) {
			def = processTypeChildren(schema, context);
			def.setMinChild(0);
			def.setMaxChild(-1);
		} else {
			// otherwise it's an empty definition (is this possible?)
			def = SchemaElementFactory.createDefinition();
			def.setMinChild(0);
			def.setMaxChild(-1);

			AssocDef ad = SchemaElementFactory.createAssocDef();
			ad.setID("#String"); //$NON-NLS-1$
			ad.setName(""); //$NON-NLS-1$
			ad.setNameFixed(true);
			ad.setNoEmptyNames(false);
			ad.setMetaType("xml.Text"); //$NON-NLS-1$
			ad.setMinOccurs(-1);

			processValueRelatedAttributes(ad);

			def.addChild(ad);
		}

		// The Definition's name must be set before generateDerivationChoiceAD runs, because that
		// method names each choice branch after def.getName().
		def.setID(outputName);
		def.setName(outputName);
		def.setNameFixed(true);
		def.setMetaType("xml.Element"); //$NON-NLS-1$

		// absCT is filled in during processGlobalType, so this check must stay after type
		// processing. The choice result is null when the locator has no derivation list for the
		// type.
		if (this.isAbstractComplexType()) {
			AssocDef derivationAD = generateDerivationChoiceAD(def, schema, context);
			addDerivationRoots(outputName, schema, context);
			return derivationAD;
		}

		return def;
	}

	/**
	 * For a global element, processTypeAttribute returns only a Definition or null, because its
	 * AssocDef branches require a local element.
	 */
	private Definition processGlobalType(Schema schema, XSDTransformerContext context, String outputName) throws CyclicTransformationException {
		QName typeQN = XSDTransformUtils.getType(context, this);

		if(s_anyTypeQN.equals(typeQN)) {
			Definition def = SchemaElementFactory.createDefinition();
			def.setMinChild(0);
			def.setMaxChild(-1);
			return def;
		}

		// type attribute
		return (Definition)processTypeAttribute(schema, context, outputName, typeQN);
	}

	private SchemaElement processLocalTransform(Schema schema, XSDTransformerContext context) {
		// in this case, we will always get this as either an assocdef or a definition.
		String outputName = context.getOutputName(this);

		if(hasAttribute(XSDAttributeNames.REF)) {
			// is this in the cache?
			QName ref = XSDTransformUtils.getRef(context, this);

			// The referenced global element is still on the transformation stack. Transforming it
			// again would recurse, so either an abstract-type choice or a bare placeholder
			// AssocDef is returned instead.
			if(context.getTransformationStack().contains(ref, getType())) {
				// special case - we have a local element ref referring to a global element that is currently undergoing
				// transformation



				try {
					// A referenced element whose type is an abstract complex type is replaced by a
					// choice over that type's derivations. If the node cannot be found, control
					// falls through to the plain placeholder.
					ElementXSDNode node = (ElementXSDNode)context.getNode(ref, XSDType.ELEMENT);

					if (node != null && node.isAbstractComplexType()){

						return processAbstractComplexType(node.absCT, context, outputName);
					}
				} catch (NodeNotFoundException e1) {

				}

				AssocDef ad = SchemaElementFactory.createAssocDef();
				ad.setMetaType("xml.Element"); //$NON-NLS-1$
				ad.setID(outputName);
				ad.setName(outputName);
				ad.setIDFixed(true);
				ad.setNameFixed(true);

				processOccurs(ad);

				context.addUntransformableNode(this);

				return ad;
			} else {
				// fetch from real node - should get cached node
				try {
					// A cycle that shows up only while the referenced element is being transformed
					// gets a placeholder from createFutureAssocDef, whose ID is positional, unlike
					// the ID set just above.
					return this.processRefAttribute(schema, context);
				} catch (CyclicTransformationException e) {
					context.addUntransformableNode(this);
					return createFutureAssocDef(context);
				}
			}
		}

		// definition OR if a "simple" definition, an assocdef
		Definition def = null;

		if(hasAttribute(XSDAttributeNames.TYPE)) {
			QName typeQN = XSDTransformUtils.getType(context, this);

			if(s_anyTypeQN.equals(typeQN)) {
				// The cached AssocDef is cloned before it is renamed, so the shared anyType entry
				// keeps its own name.
				return processAnyType(context, outputName);
			}

			SchemaElement se = null;
			try {
				se = processTypeAttribute(schema, context, outputName, typeQN);
			}
			catch(CyclicTransformationException cte) {
				// this is a cyclic element ref
				context.addUntransformableNode(this);
				return createFutureAssocDef(context);
			}

			if (se == null) {
				// Type node is missing.
				return null;
			}

			if(se instanceof AssocDef) { // this was a simple type - return directly as an ad
				return se;
			} else {
				def = (Definition)se;
			}
		}
		else if(hasChildOfType(XSDType.COMPLEXTYPE) || hasChildOfType(XSDType.SIMPLETYPE)) {
			// use the definition from the type
			try {
				def = processTypeChildren(schema, context);
			} catch (CyclicTransformationException e) {
				// this is a cycle we don't know of - try adding and returning an assoc def
				context.addUntransformableNode(this);
				return createFutureAssocDef(context);
			}
			// These open child bounds are set on whatever Definition the inline type transform
			// returned.
			def.setMinChild(0);
			def.setMaxChild(-1);
		} else {
			// otherwise it's an empty definition
			def = SchemaElementFactory.createDefinition();
			def.setMinChild(0);
			def.setMaxChild(-1);

			AssocDef ad = SchemaElementFactory.createAssocDef();
			// This is the same text-content shape as the global empty case, except that the
			// child's ID is fixed and its name is left unset.
			ad.setID("#String"); //$NON-NLS-1$
			ad.setIDFixed(true);
			ad.setMetaType("xml.Text"); //$NON-NLS-1$
			ad.setMinOccurs(-1);

			processValueRelatedAttributes(ad);

			def.addChild(ad);
		}

		// Local elements that share a name in different places get different IDs from their
		// position and ancestor chain, so their Definitions do not collide in the schema.
		def.setID(generateUniqueLocalID(outputName));
		def.setName(outputName);
		def.setNameFixed(true);
		def.setMetaType("xml.Element"); //$NON-NLS-1$

		// Local Definitions are registered as definitions but never as roots.
		schema.getDefinitions().addChild(def);
		context.getNSDefinitionMap().put(def, this);

		return def;
	}

	@Override
	protected void onTransformComplete(Schema schema, XSDTransformerContext context, Object transform) {
		// Only Definition results are registered. Abstract-typed elements are kept out of roots
		// and definitions, but they are still cached under the same QName that doTransform passes
		// to getCached.
		if (transform instanceof Definition) {
			Definition def = (Definition) transform;

			// Don't add abstract types to the list of roots.
			if(!isAbstractComplexType()) {
				schema.getDefinitions().addChild(def);
				schema.getRoots().addChild(SchemaElementFactory.createRoot(def.getID()));
				context.getNSDefinitionMap().put(def, this);
			}

			context.getSchemaElementCache().addElementSchemaElement(XSDTransformUtils.getName(context, this), def);
		}
	}

	/**
	 * Builds the choice from this element's own recorded complex type.
	 */
	AssocDef processAbstractComplexType(XSDTransformerContext context, String outputName) {
		return processAbstractComplexType(absCT, context, outputName);
	}

	/**
	 * Each derived type becomes an optional (0..1) branch with the element's output name and the
	 * derived type's output name as ID. The choice allows exactly one child, so two derivations
	 * give two branches, one of which is picked. The result is null when the locator returns no
	 * list, and the node is marked untransformable in either case.
	 */
	private AssocDef processAbstractComplexType(ComplexTypeXSDNode complexType, XSDTransformerContext context, String outputName) {
		// An abstract complex type is substituted with it's concrete derivations at transformation time.
		AssocDef schEle = null;

		List<ComplexTypeXSDNode> types = context.getXsdNodeLocator().getComplexTypeDerivationList(complexType);
		AssocDef choiceAD = null;
		if (types != null) {
			choiceAD = SchemaElementFactory.createAssocDef();
			choiceAD.setName(outputName);
			choiceAD.setMinChild(1);
			choiceAD.setMaxChild(1);

			for (ComplexTypeXSDNode ct : types) {

				String adID = context.getOutputName(ct);

				AssocDef ad = SchemaElementFactory.createAssocDef();
				ad.setMinOccurs(0);
				ad.setMaxOccurs(1);
				ad.setName(outputName);

				ad.setID(adID);

				ad.setIDFixed(true);
				ad.setNameFixed(true);

				choiceAD.addChild(ad);
			}

			schEle = choiceAD;
		}

		context.addUntransformableNode(this);

		return schEle;
	}

	/**
	 * Example: element "item" at index 1 of an unnamed COMPLEXTYPE, inside ELEMENT named "order",
	 * under a schema with target namespace "tns". This gives "item(1)", then
	 * "COMPLEXTYPE-item(1)", then "ELEMENT(order)-COMPLEXTYPE-item(1)", then
	 * "tns-ELEMENT(order)-COMPLEXTYPE-item(1)". The walk ends only at a SCHEMA node, so the
	 * element must have one above it.
	 */
	private String generateUniqueLocalID(String outputName) {
		XMLNode parent = this.getParent();
		for(int i = 0; i < parent.getChildCount(); i++) {
			XSDNode child = (XSDNode)parent.getChild(i);
			// If this node is not found among its parent's children, no index is appended.
			if(child.equals(this)) {
				outputName += '(' + String.valueOf(i) + ')';
				break;
			}
		}

		// step up parent tree to get element chain
		XSDNode element = (XSDNode)parent;
		StringBuffer idBuffer = new StringBuffer(outputName);

		while(true) {
			if(element.getType() == XSDType.SCHEMA) {
				break;
			}

			String typeName = element.getType().name();
			if(element.hasAttribute(XSDAttributeNames.NAME)) {
				String eleName = element.getAttributeValue(XSDAttributeNames.NAME);
				idBuffer.insert(0, typeName + '(' + eleName + ")-"); //$NON-NLS-1$
			} else {
				idBuffer.insert(0, typeName + '-');
			}

			element = (XSDNode)element.getParent();
		}

		// add in the target namespace if possible
		if(element instanceof SchemaXSDNode) {
			String tns = ((SchemaXSDNode)element).getTargetNamespace();
			if(!StringUtils.isBlankOrNull(tns)) {
				idBuffer.insert(0, tns + '-');
			}
		}

		return idBuffer.toString();
	}

	/**
	 * A simple type child takes priority and becomes the single nameless child of a new
	 * Definition; if its transform returns null, the Definition stays empty. A complex type
	 * child's transform result replaces the new Definition outright.
	 */
	private Definition processTypeChildren(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
		Definition def = SchemaElementFactory.createDefinition();

		if(hasChildOfType(XSDType.SIMPLETYPE)) {
			XSDNode childNode = getChildOfType(XSDType.SIMPLETYPE);
			AssocDef ad = (AssocDef)childNode.transform(schema, context);
			if(ad != null) {
				processValueRelatedAttributes(ad);
				ad.setName(""); //$NON-NLS-1$
				ad.setNameFixed(true);
				ad.setNoEmptyNames(false);
				def.addChild(ad);
			}
		} else if(hasChildOfType(XSDType.COMPLEXTYPE)) {
			XSDNode childNode = getChildOfType(XSDType.COMPLEXTYPE);
			def = (Definition)childNode.transform(schema, context);
		}

		return def;
	}

	/**
	 * Types in the XML Schema namespace are tried against the built-in cache first. A type node
	 * that cannot be found adds a warning and returns null. A simple type's AssocDef is wrapped in
	 * an open Definition as its nameless content child.
	 */
	private SchemaElement processTypeAttribute(Schema schema, XSDTransformerContext context, String outputName, QName typeQN) throws CyclicTransformationException {
		// try cache
		Object typeSE = null;
		if("http://www.w3.org/2001/XMLSchema".equals(typeQN.getNamespace())) { //$NON-NLS-1$
			typeSE = getInBuiltType(typeQN, context.getSchemaElementCache());
		}
		if(typeSE == null) {
			// NOT IN CACHE - TRANSFORM TYPE NODE
			// alternatively, get the real node for the type and attempt a transform
			try {
				XSDNode typeNode = context.getNode(typeQN, XSDType.TYPE);

				if (typeNode == null) {
					// Likely an unknown built-in type, e.g. http://www.w3.org/2001/XMLSchema|time
					throw new NodeNotFoundException(typeQN, null);
				}

				// Recorded for every complex type; isAbstractComplexType later checks the abstract
				// flag, and isDerivedComplexType checks only for a derivation list.
				if (typeNode.getType() == XSDType.COMPLEXTYPE) {
					absCT = (ComplexTypeXSDNode)typeNode;
					absCTName = context.getOutputName(typeNode);
				}

				// is this type recursive? if so create an assocdef and finish.
				// only stop recursive types when local.
				if(!this.isGlobal() && context.getTransformationStack().containsInstance(typeNode)) {
					// recursive nested type - this should make an AssocDef

					if( isDerivedComplexType(context) ) {
						// Only types with a derivation list take this branch; other recursive
						// types get a bare positional AssocDef.
						return processAbstractComplexType(context, outputName);

					} else {
						AssocDef ad = SchemaElementFactory.createAssocDef();
						ad.setID(generateUniqueLocalID(outputName));
						ad.setName(outputName);
						ad.setIDFixed(true);
						ad.setNameFixed(true);
						context.addUntransformableNode(this);
						return ad;
					}
				} else {
					typeSE = typeNode.transform(schema, context);
					if (typeSE == null) {
						return null;
					}
				}
			} catch (NodeNotFoundException e) {
				e.setCallingQName(context.getOutputName(this));
				schema.getWarnings().add(e.getMessage());
				return null;
			}
		}

		Definition def = null;
		if (typeSE == null) {
			schema.getWarnings().add(MessageFormat.format(GHMessages.ElementXSDNode_notLocatedType, typeQN));
			return null;
		} else if(typeSE instanceof AssocDef) {
			// simple type - put inside a definition if the simple type is the target of
			// an element ref
			def = SchemaElementFactory.createDefinition();
			AssocDef ad = (AssocDef)typeSE;
			// The simple type's AssocDef is changed in place to be nameless and to carry this
			// element's fixed or default value.
			ad.setName(""); //$NON-NLS-1$
			ad.setNameFixed(true);
			ad.setNoEmptyNames(false);

			processValueRelatedAttributes(ad);
			def.addChild(ad);
			def.setMinChild(0);
			def.setMaxChild(-1);
		} else {
			def = (Definition)typeSE;
		}

		return def;
	}

	/**
	 * A CyclicTransformationException from the referenced element is passed up to
	 * processLocalTransform, which turns it into a placeholder. A missing node adds a warning and
	 * returns null.
	 */
	private SchemaElement processRefAttribute(Schema schema, XSDTransformerContext context) throws CyclicTransformationException {
		try {
			ElementXSDNode refNode = (ElementXSDNode)context.getNode(XSDTransformUtils.getRef(context, this), XSDType.ELEMENT);

			List<ElementXSDNode> substitutionGroup = context.getXsdNodeLocator().getSubstitutionGroupList(refNode);
			if (substitutionGroup == null || substitutionGroup.isEmpty()) {
				// Regular element reference.
				return (SchemaElement) refNode.transform(schema, context);
			} else {
				// There are substitutions for the referenced element.
				return processSubstitutions(substitutionGroup, schema, context);
			}
		} catch (NodeNotFoundException e) {
			e.setCallingQName(context.getOutputName(this));
			schema.getWarnings().add(e.getMessage());
			return null;
		}
	}

	/**
	 * fixed takes priority over default. For example, fixed="A" with default="B" gives value A,
	 * marked as fixed.
	 */
	private void processValueRelatedAttributes(AssocDef ad) {
		if (!hasAttribute(XSDAttributeNames.FIXED) && !hasAttribute(XSDAttributeNames.DEFAULT)) {
			return;
		}

		if(hasAttribute(XSDAttributeNames.FIXED)) {
			ad.setValue(getAttributeValue(XSDAttributeNames.FIXED));
			ad.setValueFixed(true);
		} else {
			ad.setValue(getAttributeValue(XSDAttributeNames.DEFAULT));
			ad.setValueFixed(false);
		}
	}

	/**
	 * Boolean.parseBoolean accepts only "true" in any case, so nillable="1" adds nothing. The
	 * Definition is added to the context's nil list at most once.
	 */
	private void processNillableAttribute(XSDTransformerContext context, SchemaElement se) {
		if (se instanceof Definition && hasAttribute(XSDAttributeNames.NILLABLE)) {
			String nilVal = getAttributeValue(XSDAttributeNames.NILLABLE);
			if(nilVal != null && Boolean.parseBoolean(nilVal)) {
				Definition def = (Definition)se;
				AssocDef nillAD = SchemaElementFactory.createAssocDef();
				nillAD.setName("xsi:nil"); //$NON-NLS-1$
				nillAD.setMinOccurs(0);
				nillAD.setMetaType("xml.Attribute"); //$NON-NLS-1$
				nillAD.setID("#Boolean"); //$NON-NLS-1$
				nillAD.setValue("true"); //$NON-NLS-1$
				def.addChild(nillAD);

				if (!context.getNilDefinitionList().contains(def)) {
					context.getNilDefinitionList().add(def);
				}
			}
		}
	}

	/**
	 * Relies on the cache holding an AssocDef under anyType; the clone keeps the rename local to
	 * this use.
	 */
	private AssocDef processAnyType(XSDTransformerContext context, String outputName) {
		// should be in the cache
		AssocDef ad = (AssocDef)context.getSchemaElementCache().get(s_anyTypeQN, XSDType.TYPE);
		ad = ad.clone();
		ad.setName(outputName);
		ad.setNameFixed(true);
		return ad;
	}

	/**
	 * Adds one Root per derived type, with the derived type's output name as ID and the element's
	 * output name as name. This lets each concrete derivation act as a document root under the
	 * element's name.
	 */
	private void addDerivationRoots(String outputName, Schema schema, XSDTransformerContext context) {
		List<ComplexTypeXSDNode> types = context.getXsdNodeLocator().getComplexTypeDerivationList(absCT);
		if (types != null) {
			for (ComplexTypeXSDNode ct : types) {
				final Root e = SchemaElementFactory.createRoot(context.getOutputName(ct));
				e.setName(outputName);
				schema.getRoots().addChild(e);
			}
		}
	}


	/**
	 * Stays false until processTypeAttribute has recorded a complex type, and true only when that
	 * type is abstract.
	 */
	public boolean isAbstractComplexType() {
		boolean hasAbsComplexType = false;

		if (absCTName != null && absCT != null && absCT.isAbstract()) {
			hasAbsComplexType = true;
		}

		return hasAbsComplexType;
	}

	/**
	 * Unlike processAbstractComplexType, the choice itself is nameless, each branch takes the
	 * Definition's name, and the node is not marked untransformable.
	 */
	private AssocDef generateDerivationChoiceAD(Definition def, Schema schema, XSDTransformerContext context) {
		List<ComplexTypeXSDNode> types = context.getXsdNodeLocator().getComplexTypeDerivationList(absCT);
		AssocDef choiceAD = null;
		if (types != null) {
			choiceAD = SchemaElementFactory.createAssocDef();
			choiceAD.setName(""); //$NON-NLS-1$
			choiceAD.setMinChild(1);
			choiceAD.setMaxChild(1);
			for (ComplexTypeXSDNode ct : types) {
				AssocDef ad = SchemaElementFactory.createAssocDef();
				ad.setMinOccurs(0);
				ad.setMaxOccurs(1);
				ad.setName(def.getName());
				ad.setID(context.getOutputName(ct));
				ad.setIDFixed(true);
				ad.setNameFixed(true);

				choiceAD.addChild(ad);
			}
		}
		return choiceAD;
	}

	/**
	 * Each branch starts as 0..1 and is then overridden by the substitute's own occurrence
	 * attributes, so a substitute with maxOccurs="unbounded" becomes 0..-1. Each branch uses the
	 * substitute's output name as both name and ID.
	 */
	private AssocDef processSubstitutions(List<ElementXSDNode> list, Schema schema, XSDTransformerContext context) {

		// Represent the collection of substitutions as a choice between
		// all of the substitutions, rather than providing all the substitutions
		// in the place of the reference.
		AssocDef choiceAD = SchemaElementFactory.createAssocDef();
		choiceAD.setName(""); //$NON-NLS-1$
		choiceAD.setMinChild(1);
		choiceAD.setMaxChild(1);

		for (ElementXSDNode sub : list) {
			AssocDef ad = SchemaElementFactory.createAssocDef();
			ad.setMinOccurs(0);
			ad.setMaxOccurs(1);

			sub.processOccurs(ad);


			String outputName = context.getOutputName(sub);

			ad.setName(outputName);

			ad.setID(outputName);

			ad.setIDFixed(true);
			ad.setNameFixed(true);

			choiceAD.addChild(ad);
		}
		return choiceAD;
	}

	/**
	 * Does not require the type to be abstract. A non-null but empty derivation list still returns
	 * true, which leads to a choice with no branches.
	 */
	boolean isDerivedComplexType(XSDTransformerContext context) {
		boolean elementHasType = absCT != null && absCTName != null;
		if ( elementHasType && context.getXsdNodeLocator().getComplexTypeDerivationList(absCT) != null ) {
			return true;
		}
		return false;
	}

}
