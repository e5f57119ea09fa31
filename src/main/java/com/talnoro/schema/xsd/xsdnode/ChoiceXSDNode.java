/*
 * Turns an XSD choice node into one AssocDef container and hangs each branch's transformed result
 * under it. transform builds the container only when the node has a child besides an annotation.
 * It sets the container's child and occurrence bounds, then fills it through X_processChildren.
 * Branches are added grouped by kind: elements first, then nested choices, sequences, groups and
 * any. So the branch order follows kind, not position in the source.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaElementType;
import com.talnoro.schema.xsd.XSDTransformerContext;

// choice
public class ChoiceXSDNode extends XSDNode {
	public static final String CHOICE = "choice";

	@Override
	public XSDType getType() {
		return XSDType.CHOICE;
	}

	@Override
	public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean shouldClone) {
		// The annotation counts as a child, so it must be taken off before checking whether any
		// real branch exists.
		int offset = 0;
		if (hasChildOfType(XSDType.ANNOTATION)) {
			offset = 1;
		}

		AssocDef choiceAD = null;
		// A choice with no children, or with only an annotation, yields null. The callers in this
		// package skip null results.
		if (getChildCount() != 0 + offset) {
			choiceAD = SchemaElementFactory.createAssocDef(null);
			choiceAD.setName("");
			choiceAD.setGroup(-3);
			X_processMinMaxChild(choiceAD);
			X_processOccurs(choiceAD);
			X_processChildren(choiceAD, schema, context);
			processAnnotation(choiceAD);
		}
		return choiceAD;
	}

	private void X_processMinMaxChild(AssocDef ad) {
		// The container takes exactly one child: the minimum and maximum child counts are both 1.
		ad.setMinChild(1);
		ad.setMaxChild(1);
	}

	private void X_processChildren(AssocDef choiceAD, Schema schema, XSDTransformerContext context) {
		for (XSDNode child : getChildrenOfType(XSDType.ELEMENT)) {
			ElementXSDNode eleChild = (ElementXSDNode) child;
			SchemaElement schEle = eleChild.transform(schema, context);
			if (schEle == null) {
				continue;
			}
			AssocDef ad = null;
			// An element that yields a Definition is wrapped in a new AssocDef so it can sit under
			// the choice. Occurrence 0..1 is set first, and the element's own processOccurs may
			// then override it.
			if (schEle.getType() == SchemaElementType.DEFINITION) {
				Definition childDef = (Definition) schEle;
				ad = SchemaElementFactory.createAssocDef(null);
				ad.setMinOccurs(0);
				ad.setMaxOccurs(1);
				eleChild.processOccurs(ad);
				ad.setName(childDef.getName());
				ad.setID(childDef.getID());
				ad.setIDFixed(true);
				ad.setMetaInfo("xml.Element");
				// The ID stays fixed unless the Definition's first child is an any-simple-type, in
				// which case it is left open.
				if (childDef.getChild(0) != null) {
					ad.setIDFixed(!childDef.getChild(0).isAnySimpleType());
				}
				ad.setNameFixed(true);
				choiceAD.addChild(ad);
			} else {
				choiceAD.addChild((AssocDef) schEle);
			}
		}

		for (XSDNode child : getChildrenOfType(XSDType.CHOICE)) {
			AssocDef ad = (AssocDef) child.transform(schema, context);
			if (ad != null) {
				// Nested choices are made optional within this one, whatever minOccurs they set
				// themselves.
				ad.setMinOccurs(0);
				choiceAD.addChild(ad);
			}
		}

		for (XSDNode child : getChildrenOfType(XSDType.SEQUENCE)) {
			Definition def = (Definition) child.transform(schema, context);
			if (def != null) {
				AssocDef ad = SchemaElementFactory.createAssocDef(null);
				// A sequence becomes one branch: its children are moved into a wrapper with
				// orChildren false, minOccurs 0 and child bounds 0 and -1.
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

		for (XSDNode child : getChildrenOfType(XSDType.GROUP)) {
			SchemaElement se = (SchemaElement) child.transform(schema, context);
			if (se != null) {
				// A group that yields an AssocDef is added whole; a Definition is wrapped like a
				// sequence but keeps the group's name.
				if (se.getType() == SchemaElementType.ASSOCDEF) {
					AssocDef groupAssocDef = (AssocDef) se;
					choiceAD.addChild(groupAssocDef);
				} else {
					AssocDef ad = SchemaElementFactory.createAssocDef(null);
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

		for (XSDNode child : getChildrenOfType(XSDType.ANY)) {
			AssocDef anyAssocDef = (AssocDef) child.transform(schema, context);
			// Each any child is made optional before it is added.
			anyAssocDef.setMinOccurs(0);
			choiceAD.addChild(anyAssocDef);
		}
	}

	private void X_processOccurs(AssocDef ad) {
		ad.setMaxOccurs(1);
		ad.setMinOccurs(1);
		// Without attributes the bounds stay 1 and 1. For example, maxOccurs="3" gives 3. Text
		// that is neither a number nor unbounded makes Integer.parseInt throw
		// NumberFormatException.
		if (hasAttribute(XSDAttributeNames.MAX_OCCURS)) {
			String maxOccursValue = getAttributeValue(XSDAttributeNames.MAX_OCCURS);
			// "unbounded" means -1.
			if (maxOccursValue.equals("unbounded")) {
				ad.setMaxOccurs(-1);
			} else {
				ad.setMaxOccurs(Integer.parseInt(maxOccursValue));
			}
		}
		if (hasAttribute(XSDAttributeNames.MIN_OCCURS)) {
			String minOccursValue = getAttributeValue(XSDAttributeNames.MIN_OCCURS);
			ad.setMinOccurs(Integer.parseInt(minOccursValue));
		}
	}
}
