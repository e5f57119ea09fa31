/*
 * Turns an XSD sequence into a Definition whose children are the AssocDefs of the sequence's
 * particles, in document order. transform first builds a temporary AssocDef by calling
 * X_processChildren, X_processOccurs, X_processMinMaxChild and processAnnotation in that order. It
 * then copies only that AssocDef's children into a new Definition with min child 0 and max child
 * -1. Nested sequences, and groups that yield a Definition, are flattened into the parent's list,
 * while choices, any and groups that yield an AssocDef stay as single children. A sequence that
 * holds nothing but an annotation yields null.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaElementType;
import com.talnoro.schema.xsd.XSDTransformerContext;
import com.talnoro.xml.XMLNode;

public class SequenceXSDNode extends XSDNode {

	public static final String SEQUENCE = "sequence";

    public SequenceXSDNode() {
        super();
    }

    @Override
    public XSDType getType() {
        return XSDType.SEQUENCE;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean process) {
        int offset = 0;
        
        // Counts a present annotation as exactly one child, so the check below ignores it.
        if (hasChildOfType(XSDType.ANNOTATION)) {
            offset = 1;
        }

        AssocDef sequenceAD = null;

        // Example: a sequence with only an annotation has a child count of 1, which equals 0 + 1,
        // so sequenceAD stays null and null is returned.
        if (getChildCount() != 0 + offset) {    // There are children besides an annotation
            sequenceAD = SchemaElementFactory.createAssocDef(null);
            sequenceAD.setName("");
            sequenceAD.setOrChildren(false);
            X_processChildren(sequenceAD, schema, context);
            X_processOccurs(sequenceAD);
            X_processMinMaxChild(sequenceAD);
            processAnnotation(sequenceAD);

        }

        if (sequenceAD != null) {
            Definition def = SchemaElementFactory.createDefinition();
            // -1 is the same value X_processOccurs uses for an unbounded maxOccurs.
            def.setMaxChild(-1);
            def.setMinChild(0);

            // Only the children are carried over into the new Definition; the resulting Definition
            // has its own min and max child settings.
            for (AssocDef ad : sequenceAD.getAssocDefChildrenRO()) {
                def.addChild(ad);
            }

            return def;
        } else {
            return sequenceAD;
        }
    }

    /**
     * Sets the min and max child counts to the number of collected particles. Example: three
     * particles give 3 and 3.
     */
    private void X_processMinMaxChild(AssocDef ad) {
        int childCount = ad.getAssocDefChildrenRO().size();
        ad.setMinChild(childCount);
        ad.setMaxChild(childCount);
    }

    /**
     * Walks all children in document order and dispatches on their XSD type; annotations and any
     * type not handled below are skipped, and parentAD receives the particles in the same order.
     */
    private void X_processChildren(AssocDef parentAD, Schema schema, XSDTransformerContext context) {
        for (XMLNode xmlChild : getChildren()) {
            XSDNode child = (XSDNode) xmlChild;
            if (child.getType() == XSDType.ELEMENT) {
                ElementXSDNode eleChild = (ElementXSDNode) child;
                SchemaElement schEle = eleChild.transform(schema, context);
                // An element whose transform yields nothing adds no particle.
                if (schEle == null) {
                    continue;
                }
                // An element that transforms to a Definition is wrapped in a new AssocDef that
                // carries the element's name, occurs and ID.
                if (schEle.getType() == SchemaElementType.DEFINITION) {
                    Definition childDef = (Definition) schEle;
                    AssocDef ad = SchemaElementFactory.createAssocDef(null);
                    // For a derived complex type, the fresh AssocDef is replaced by the one from
                    // processAbstractComplexType; a null result aborts the whole build with a
                    // RuntimeException.
                    if (eleChild.isDerivedComplexType(context)) {
                        String childDefName = childDef.getName();
                        ad = eleChild.processAbstractComplexType(context, childDefName);

                        if (ad == null) {
                            throw new RuntimeException("\n\nGH Tester could not find a concrete implementation of the " + eleChild.getAbstractComplexTypeName()
                                    + " complex type used by the " + childDefName + " element.\n\n"
                                    + "To successfully build this Schema, add a concrete type to your Schema or add a reference to an XSD "
                                    + "containing the concrete type to the Schema configuration");

                        }
                        // Group -3 is set on every particle that comes from an element, a choice
                        // or an any child in this method; particles from groups and nested
                        // sequences keep their own value.
                        ad.setGroup(-3);
                    } else {
                        ad.setGroup(-3);
                        eleChild.processOccurs(ad);
                        ad.setName(childDef.getName());
                        ad.setID(childDef.getID());
                        ad.setIDFixed(true);
                        ad.setMetaInfo("xml.Element");

                        // The xsitype property records the element's abstract complex type name,
                        // as getAbstractComplexTypeName returns it.
                        if (child instanceof ElementXSDNode) {
                            ad.setProperty("xsitype", ((ElementXSDNode) child)
                                    .getAbstractComplexTypeName());
                        }

                        // Overrides the fixed ID set above: the ID is fixed only when the
                        // definition's first child is not anySimpleType.
                        if (childDef.getChild(0) != null) {
                            ad.setIDFixed(!childDef.getChild(0)
                                    .isAnySimpleType());
                        }
                    }
                    ad.setNameFixed(true);
                    parentAD.addChild(ad);

                } else {
                    // Any result other than a Definition is used directly as an AssocDef; it gets
                    // the xml.Element meta info only when the element is not an abstract complex
                    // type.
                    AssocDef ad = (AssocDef) schEle;	// AssocDef
                    ad.setGroup(-3);
                    eleChild.processOccurs(ad);
                    parentAD.addChild(ad);
                    if (!eleChild.isAbstractComplexType()) {
                        ad.setMetaInfo("xml.Element");
                    }
                }
            } else if (child.getType() == XSDType.GROUP) {
                // A group yielding an AssocDef is nested as one child; a group yielding a
                // Definition has its children spliced in individually.
                SchemaElement se = child.transform(schema, context);
                if (se != null) {
                    if (se.getType() == SchemaElementType.ASSOCDEF) {
                        AssocDef groupAssocDef = (AssocDef) se;
                        parentAD.addChild(groupAssocDef);
                    } else {
                        Definition groupdef = (Definition) se;
                        for (AssocDef aDef : groupdef.getChildrenRO()) {
                            parentAD.addChild(aDef);
                        }
                    }
                }
            } else if (child.getType() == XSDType.CHOICE) {
                AssocDef choiceAD = (AssocDef) child.transform(schema, context);
                if (choiceAD != null) {
					choiceAD.setGroup(-3);
                    parentAD.addChild(choiceAD);
                }
            } else if (child.getType() == XSDType.SEQUENCE) {
                // Splices the nested sequence's children directly into this sequence, so they take
                // part in this sequence's min and max child count.
                Definition seqDef = (Definition) child.transform(schema, context);
                if (seqDef != null) {
                    for (AssocDef aDef : seqDef.getChildrenRO()) {
                        parentAD.addChild(aDef);
                    }
                }
            } else if (child.getType() == XSDType.ANY) {
                AssocDef anyAssocDef = (AssocDef) child.transform(schema, context);
				anyAssocDef.setGroup(-3);
                parentAD.addChild(anyAssocDef);
            }
        }
    }

    /**
     * Defaults are once each (1 and 1); "unbounded" maps to -1. Example: maxOccurs="unbounded" and
     * minOccurs="0" give -1 and 0. A value that is not numeric makes Integer.parseInt throw
     * NumberFormatException.
     */
    private void X_processOccurs(AssocDef ad) {
        ad.setMaxOccurs(1);
        ad.setMinOccurs(1);
        if (hasAttribute(XSDAttributeNames.MAX_OCCURS)) {
            String maxOccursValue = getAttributeValue(XSDAttributeNames.MAX_OCCURS);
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
