/*
 * Converts an XSD sequence into a Definition whose children are the sequence's particles, so the
 * caller flattens them into its own element. doTransform builds a temporary AssocDef.
 * processChildren transforms each child node and routes the result by child type into two holders,
 * then copies both into it: nsDef takes namespace entries from derived complex types and parentAD
 * takes everything else. Nested sequences and Definition-valued groups are spliced in, so the
 * result stays one level deep.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;
import com.talnoro.xml.XMLNode;

public class SequenceXSDNode extends XSDNode {

	public static final String SEQUENCE = "sequence";

	@Override
	public XSDType getType() {
		return XSDType.SEQUENCE;
	}

	@Override
	public SchemaElement doTransform(final Schema schema, final XSDTransformerContext context) throws CyclicTransformationException {
		// Stays null when the child count equals the annotation offset, meaning there is no
		// content past any annotation, and then the method ends by returning null.
		AssocDef sequenceAD = null;

		if (getChildCount() != getAnnotationOffset()) {
			sequenceAD = SchemaElementFactory.createAssocDef();
			sequenceAD.setName("");
			sequenceAD.setOrChildren(false);

			processChildren(sequenceAD, schema, context);
			processOccurs(sequenceAD);
			processMinMaxChild(sequenceAD);
		}

		if( sequenceAD != null ) {
			//return as a <<Definition>> so that the sequence children are flattened into the current element.
			Definition def = SchemaElementFactory.createDefinition();
			def.setMaxChild(-1);
			def.setMinChild(0);

			// Only the children move into the Definition and the temporary AssocDef is dropped, so
			// a sequence of a, b yields a Definition with children a, b in that order.
			for (final AssocDef ad : sequenceAD.getChildrenRO()) {
				def.addChild(ad);
			}

			return def;
		}

		return sequenceAD;
	}

	/**
	 * Pins both child bounds to the current child count, so three collected children give minChild
	 * 3 and maxChild 3; it must run after processChildren.
	 */
	private void processMinMaxChild(final AssocDef ad) {
		final int childCount = ad.getChildrenRO().size();
		ad.setMinChild(childCount);
		ad.setMaxChild(childCount);
	}
	private void processChildren(final AssocDef tmp, final Schema schema, final XSDTransformerContext context) throws CyclicTransformationException {

		//This is where the difference between elements that have types and complex type
		//that are defined on the spot make a difference.
		//As a result we need 2 new transient structures.
		//One to allow definition to be added to the sequence
		//One to allow declarations to the sequence
		Definition nsDef = SchemaElementFactory.createDefinition();
		AssocDef parentAD = SchemaElementFactory.createAssocDef();

		// Each holder keeps document order, but all nsDef entries end up ahead of all parentAD
		// entries in tmp.
		for (final XMLNode xmlChild : getChildren()) {
			final XSDNode child = (XSDNode) xmlChild;
			final Object se = child.transform(schema, context);

			// Children whose transform yields null, such as unique nodes or empty sequences,
			// contribute nothing.
			if (se != null) {
				switch (child.getType()) {
					// Fall through:
					case ANY:
					case CHOICE:
						processChoice(parentAD, se);
						break;
					case ELEMENT:
						processElement(context, nsDef, parentAD, child, se);
						break;
					case GROUP:
						processGroup(parentAD, se);
						break;
					case SEQUENCE:
						processSequence(parentAD, se);
						break;
					default:
						break;
				}
			}

		}

		//Copy from our transient Definition and Assoctaion classes
		//into the transient AssocDef;
		for(AssocDef child : nsDef.getChildrenRO()) {
			tmp.addChild(child);
		}

		for(AssocDef child : parentAD.getChildrenRO()) {
			tmp.addChild(child);
		}
	}
	/**
	 * Copies the children of a nested Definition into parentAD, so a sequence inside a sequence
	 * flattens to a single level.
	 */
	private void processSequence(final AssocDef parentAD, final Object se) {
		final Definition seqDef = (Definition) se;
		for (final AssocDef aDef : seqDef.getChildrenRO()) {
			parentAD.addChild(aDef);
		}
	}

	private void processChoice(final AssocDef parentAD, final Object se) {
		final AssocDef choiceAD = (AssocDef) se;
		choiceAD.setGroup(-3);
		parentAD.addChild(choiceAD);
	}

	/**
	 * A group result that is an AssocDef is kept as one child; a Definition result has its
	 * children spliced in like a nested sequence.
	 */
	private void processGroup(final AssocDef parentAD, final Object se) {
		if (se instanceof AssocDef) {
			final AssocDef groupAssocDef = (AssocDef) se;
			parentAD.addChild(groupAssocDef);
		} else {
			processSequence(parentAD, se);
		}
	}

	private void processElement( final XSDTransformerContext context,
			final Definition nsDef, final AssocDef parentAD, final XSDNode child, final Object se) {
		final ElementXSDNode eleChild = (ElementXSDNode)child;
		if (se instanceof Definition) {
			final Definition childDef = (Definition) se;
			AssocDef ad = SchemaElementFactory.createAssocDef();

			// For a derived type, the concrete AssocDef comes from processAbstractComplexType; a
			// null result aborts the whole transform with an unchecked exception.
			if( eleChild.isDerivedComplexType(context) ) {
				final String name = childDef.getName();
				ad = eleChild.processAbstractComplexType(context, name);

				if( ad == null ) {
					throw new RuntimeException( new StringBuilder()
							.append("\n\n")
							.append("GH Tester could not find a concrete implementation of the ")
							.append(eleChild.getAbstractComplexTypeName())
							.append(" complex type used by the ")
							.append(name)
							.append(" element.")
							.append("\n\n")
							.append("To successfully build this Schema, add a concrete type to your Schema or add a reference to an XSD containing the concrete type to the Schema configuration")
							.toString());
				}

				// nsDef is shared by every element of this sequence, so each derived element
				// renames it and the last one's name wins.
				nsDef.setName(childDef.getName());
				eleChild.addNamespaceAD(nsDef, context);

				ad.setGroup(-3); //A choice
			} else {
				ad.setGroup(-3);
				eleChild.processOccurs(ad);
				ad.setName(childDef.getName());
				ad.setID(childDef.getID());
				ad.setIDFixed(true);
				ad.setMetaType("xml.Element");

				if (child instanceof ElementXSDNode){
					ad.setProperty("xsitype",  ((ElementXSDNode) child).getAbstractComplexTypeName());
				}

				// When the definition has a first child, the ID stays fixed unless that child is
				// anySimpleType.
				if (childDef.getChild(0) != null) {
					ad.setIDFixed(childDef.getChild(0).isAnySimpleType() == false);
				}
			}

			ad.setNameFixed(true);
			parentAD.addChild(ad);
		} else {
			final AssocDef ad = (AssocDef) se;
			ad.setGroup(-3);

			//should occurs be defined as attributes or elements in here?
			eleChild.processOccurs(ad);

			parentAD.addChild(ad);

			if( ! eleChild.isAbstractComplexType() ) {
				ad.setMetaType("xml.Element");
			}
		}
	}


	/**
	 * Both bounds default to 1, and "unbounded" becomes -1. Other values go through
	 * Integer.parseInt, which throws NumberFormatException on non-numeric text. For example,
	 * maxOccurs="3" with minOccurs="0" gives 0..3.
	 */
	private void processOccurs(final AssocDef ad) {
		ad.setMaxOccurs(1);
		ad.setMinOccurs(1);

		if (hasAttribute(XSDAttributeNames.MAX_OCCURS)) {
			final String maxOccursValue = getAttributeValue(XSDAttributeNames.MAX_OCCURS);
			if (maxOccursValue.equals("unbounded")) {
				ad.setMaxOccurs(-1);
			} else {
				ad.setMaxOccurs(Integer.parseInt(maxOccursValue));
			}
		}

		if (hasAttribute(XSDAttributeNames.MIN_OCCURS)) {
			final String minOccursValue = getAttributeValue(XSDAttributeNames.MIN_OCCURS);
			ad.setMinOccurs(Integer.parseInt(minOccursValue));
		}
	}
}
