/*
 * Builds an AssocDef for an XSD choice compositor, with group -3 and both child bounds set to 1,
 * from the choice's occurs attributes and its content children. Children are processed by kind
 * rather than in document order: elements first, then nested choices, sequences, groups and any
 * wildcards, each appended to the choice AssocDef.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

/**
 * Implements an XML schema choice model group compositor.
 */
public class ChoiceXSDNode extends XSDNode {

	public final static String CHOICE = "choice";

	@Override
	public XSDType getType() {
		return XSDType.CHOICE;
	}

	@Override
	public AssocDef doTransform(Schema schema, XSDTransformerContext context)
			throws CyclicTransformationException {
		// Attempts to transform the node - cannot be global.
		AssocDef choiceAD = null;
		// A choice that holds only annotations yields null instead of an AssocDef.
		if (this.getChildCount() != this.getAnnotationOffset()) {
			choiceAD = SchemaElementFactory.createAssocDef();
			choiceAD.setName("");
			choiceAD.setGroup(-3);
			X_processMinMaxChild(choiceAD);
			X_processOccurs(choiceAD);
			X_processChildren(choiceAD, schema, context);
		}
		return choiceAD;
	}

	private void X_processMinMaxChild(AssocDef ad) {
		ad.setMinChild(1);
		ad.setMaxChild(1);
	}

	private void X_processChildren(AssocDef choiceAD, Schema schema,
			XSDTransformerContext context) throws CyclicTransformationException {
		for (XSDNode child : this.getChildrenOfType(XSDType.ELEMENT)) {
			final ElementXSDNode eleChild = (ElementXSDNode) child;
			Object schEle = eleChild.transform(schema, context);
			if (schEle == null) {
				continue;
			}

			AssocDef ad = null;

			// An element that transformed to a Definition is wrapped in a new AssocDef that points
			// at it by name and ID. The wrapper starts at 0..1, and processOccurs then applies the
			// element's own occurs attributes.
			if (schEle instanceof Definition) {
				final Definition childDef = (Definition) schEle;
				ad = SchemaElementFactory.createAssocDef();
				ad.setMinOccurs(0);
				ad.setMaxOccurs(1);
				eleChild.processOccurs(ad);
				ad.setName(childDef.getName());
				ad.setID(childDef.getID());
				ad.setIDFixed(true);
				ad.setMetaType("xml.Element");
				if (childDef.getChild(0) != null) {
					// IDFixed is re-derived from the definition's first child: a child of
					// anySimpleType leaves the ID unfixed.
					ad.setIDFixed(!childDef.getChild(0).isAnySimpleType());
				}
				ad.setNameFixed(true);
				choiceAD.addChild(ad);
			} else {
				choiceAD.addChild((AssocDef) schEle);
			}
		}

		for (XSDNode child : this.getChildrenOfType(XSDType.CHOICE)) {
			AssocDef ad = (AssocDef) child.transform(schema, context);
			if (ad != null) {
				// Nested choices are forced to minOccurs 0, whatever their own minOccurs says.
				ad.setMinOccurs(0);
				choiceAD.addChild(ad);
			}
		}
		for (XSDNode child : this.getChildrenOfType(XSDType.SEQUENCE)) {
			Definition def = (Definition) child.transform(schema, context);
			if (def != null) {
				// Each sequence becomes an AssocDef with orChildren false, minOccurs 0 and child
				// bounds 0..-1, holding the sequence definition's children directly.
				AssocDef ad = SchemaElementFactory.createAssocDef();
				ad.setOrChildren(false);
				ad.setMinOccurs(0);
				ad.setMinChild(0);
				ad.setMaxChild(-1);
				for (AssocDef aDef : def.getChildrenRO()) {
					ad.addChild(aDef);
				}
				choiceAD.addChild(ad);
			}
		}

		for (XSDNode child : this.getChildrenOfType(XSDType.GROUP)) {
			Object se = child.transform(schema, context);
			if (se != null) {
				// A group that transformed to an AssocDef is added as is; a Definition result is
				// wrapped like a sequence and keeps the group's name.
				if (se instanceof AssocDef) {
					final AssocDef groupAssocDef = (AssocDef) se;
					choiceAD.addChild(groupAssocDef);
				}
				else {
					AssocDef ad = SchemaElementFactory.createAssocDef();
					Definition def = (Definition) se;
					ad.setOrChildren(false);
					ad.setMinOccurs(0);
					ad.setMinChild(0);
					ad.setMaxChild(-1);
					ad.setName(def.getName());
					for (AssocDef aDef : def.getChildrenRO()) {
						ad.addChild(aDef);
					}
					choiceAD.addChild(ad);
				}
			}

		}
		for (XSDNode child : this.getChildrenOfType(XSDType.ANY)) {
				AssocDef anyAssocDef = (AssocDef) child.transform(schema, context);
				anyAssocDef.setMinOccurs(0);
				choiceAD.addChild(anyAssocDef);
		}
	}

	private void X_processOccurs(AssocDef ad) {
		ad.setMaxOccurs(1);
		ad.setMinOccurs(1);
		// Both bounds default to 1. "unbounded" maps to -1, and any other value goes through
		// Integer.parseInt, which throws NumberFormatException on non-numeric text; for example
		// minOccurs="0" maxOccurs="unbounded" gives 0..-1.
		if (this.hasAttribute(XSDAttributeNames.MAX_OCCURS)) {
			final String maxOccursValue = this.getAttributeValue(XSDAttributeNames.MAX_OCCURS);
			if (maxOccursValue.equals("unbounded")) {
				ad.setMaxOccurs(-1);
			} else {
				ad.setMaxOccurs(Integer.parseInt(maxOccursValue));
			}
		}
		if (this.hasAttribute(XSDAttributeNames.MIN_OCCURS)) {
			final String minOccursValue = this.getAttributeValue(XSDAttributeNames.MIN_OCCURS);
			ad.setMinOccurs(Integer.parseInt(minOccursValue));
		}
	}

}
