/*
 * Converts an XSD complexType node into a Definition whose AssocDef children describe its content
 * model and attributes. A global type is built once and cached in the context under its qualified
 * name. Unless abstract, it is also added to the schema's definitions. Later requests reuse the
 * cached instance and clone it when asked. A local type is rebuilt on every call. While a global
 * type is built, its name sits on the context's transformation stack; once the stack empties,
 * pending element nodes are transformed. xsi:type and xmlns:xsi entries are added for derived or
 * abstract types and removed from other global ones.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.xsd.TransformationStackElement;
import com.talnoro.schema.xsd.XSDNodeLocator;
import com.talnoro.schema.xsd.XSDTransformerContext;
import com.talnoro.xml.QName;

import org.apache.commons.lang.StringUtils;

public class ComplexTypeXSDNode extends XSDNode {
    public static final String COMPLEX_TYPE = "complexType";

    @Override
    public XSDType getType() {
        return XSDType.COMPLEXTYPE;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context) {
        // The two-argument form always asks for a clone, so by default callers get clone's result
        // rather than the cached instance.
        return transform(schema, context, true);
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean shouldClone) {	// complexType
        // "name" is required for global complexType.
        // And each name is unique within a schema.

        Definition def = null;

        if (isGlobal()) {
            // If the global complexType is processed before, should not
            // re-process it.
            QName ctName = context.getXsdNodeLocator().getQName(XSDAttributeNames.NAME, this);
            // A cache hit skips building, stack handling, registration and caching; only the clone
            // step below still applies.
            Definition cachedCopy = (Definition) getCached(ctName, context, XSDType.COMPLEXTYPE);
            if (cachedCopy != null) {
                def = cachedCopy;
            } else {
                int annOffset = 0;
                if (hasChildOfType(XSDType.ANNOTATION)) {
                    annOffset = 1;
                }

                // The entry stays pushed through every nested transform this build triggers. It is
                // popped only after the Definition is cached.
                context.getTransformationStack().push(new TransformationStackElement(ctName, XSDType.COMPLEXTYPE));

                // Content means a child beyond the optional annotation. An empty type gets a
                // Definition with child bounds 0 and -1. Unless the type is abstract, it also
                // holds one unnamed #String xml.Text entry.
                if (getChildCount() > 0 + annOffset) {
                    def = X_processChildren(schema, context, annOffset);
                } else {
                    def = SchemaElementFactory.createDefinition();
                    def.setMinChild(0);
                    def.setMaxChild(-1);
                    X_setDefaults(def, context);
                    if (!isAbstract()) {
                        AssocDef ad = SchemaElementFactory.createAssocDef(null);
                        ad.setID("#String");
                        ad.setIDFixed(true);
                        ad.setNoEmptyNames(false);
                        ad.setName("");
                        ad.setNameFixed(true);
                        ad.setMetaInfo("xml.Text");

                        X_setDefaults(def, context);

                        def.addChild(ad);
                    }
                }

                // Only types with a base type keep xsi:type and xmlns:xsi. Other global types lose
                // these entries, including any carried in from simpleContent or complexContent.
                if (context.getXsdNodeLocator().getBaseTypeOfDerivationType(this) != null) {
                    // append xsi:type, xmlns:xsi
                    X_appendXsiAttributes(def, context);
                } else {
                    // remove xsi:type, xmlns:xsi
                    X_removeXsiAttributes(def);
                }

                // Abstract types go neither into the schema's definitions nor into the namespace
                // map, but they are still cached below.
                if (!isAbstract()) {
                    schema.getDefinitionsChild().addChild(def);
                    context.getNSDefinitionMap().put(def, this);
                }
                X_processAbstract(def, context);
                processAnnotation(def);

                context.getSchemaElementCache().addComplexTypeDefinition(ctName, def);

                context.getTransformationStack().pop();
                // Runs after the pop so that, when this was the outermost global type, the stack
                // is empty and the pending nodes are processed.
                X_processUntransformedNodes(schema, context);
            }

            // Both fresh and cached Definitions are cloned here, so the stored instance itself
            // comes back only when shouldClone is false.
            if (shouldClone) {
                def = (Definition) clone(def);
            }
        } else {
            // Local types are neither cached nor registered and get no derivation-based xsi
            // handling; only abstractness adds xsi entries through X_processAbstract.
            int annOffset = 0;

            if (hasChildOfType(XSDType.ANNOTATION)) {
                annOffset = 1;
            }

            if (getChildCount() > 0 + annOffset) {
                def = X_processChildren(schema, context, annOffset);
            } else {
                // Unlike the global branch, the text entry is added here without checking
                // abstractness.
                def = SchemaElementFactory.createDefinition();
                def.setMinChild(0);
                def.setMaxChild(-1);

                AssocDef ad = SchemaElementFactory.createAssocDef(null);
                ad.setID("#String");
                ad.setIDFixed(true);
                ad.setNoEmptyNames(false);
                ad.setName("");
                ad.setNameFixed(true);
                ad.setMetaInfo("xml.Text");

                X_setDefaults(def, context);

                def.addChild(ad);
            }
            X_processAbstract(def, context);
            processAnnotation(def);
        }
        return def;
    }

    private void X_removeXsiAttributes(Definition def) {
        // Removes entries by name, so any child called xmlns:xsi or xsi:type is dropped whatever
        // its value.
        def.removeChildByName("xmlns:xsi");
        def.removeChildByName("xsi:type");
    }

    /**
     * Inserts at position 0 an xml.Attribute entry declaring the namespace of this type's name
     * attribute, named from the Definition's name. Nothing is added in any of these cases: there
     * is no name attribute, the namespace is null, the Definition's name is null, or an entry with
     * the same name, value and xml.Attribute meta info already exists.
     */
    public void addNamespaceAD(Definition def, XSDNodeLocator locator) {
        String value = null;
        if (hasAttribute(XSDAttributeNames.NAME)) {
            QName qname = locator.getQName(XSDAttributeNames.NAME, this);
            String namespace = qname.getNamespace();
            value = namespace;
        }

        if (value == null) {
            // none of the attributes are provided, so should stop at here.
            return;
        }

        String name = def.getName();
        if (name == null) {
            return;
        }
        // A name with a colon yields a prefixed declaration; a name without one yields the default
        // declaration, named plain xmlns.
        int index = name.indexOf(':');
        if (index != -1) {
            // e.g. ns0:Record -> ns0
            name = "xmlns:" + name.substring(0, index);
        } else {
            name = "xmlns";
        }

        // if the same namespace AD is present already, then not to add.
        for (AssocDef ad : def.getChildrenRO()) {
            String adName = ad.getName();
            String adValue = ad.getValue();
            String adMetaInfo = ad.getMetaInfo();
            if (adName != null && adValue != null && adMetaInfo != null) {
                if (adName.equals(name) && adValue.equals(value) && adMetaInfo.equals("xml.Attribute")) {
                    return;
                }
            }
        }
        AssocDef ad = SchemaElementFactory.createAssocDef(null);
        ad.setID("#String");
        ad.setIDFixed(true);
        ad.setNoEmptyNames(true);
        ad.setMetaInfo("xml.Attribute");
        ad.setGroup(-2);
        // Unlike the xsi entries, the value is left unfixed.
        ad.setValueFixed(false);
        ad.setValue(value);
        ad.setNameFixed(true);
        ad.setName(name);
        def.addChild(0, ad);
    }

    private void X_processAbstract(Definition def, XSDTransformerContext context) {
        // Abstract types get xsi entries whether global or local.
        if (isAbstract()) {
            X_appendXsiAttributes(def, context);
        }
    }
    
    /**
     * Both entries are built fresh on each call. xsi:type gets a value here only for a
     * non-abstract type that has a base type. That value is the type's output name for the current
     * call stack.
     */
    private void X_appendXsiAttributes(Definition def, XSDTransformerContext context) {
        // append xsi:type
        // append xmlns:xsi
        // http://www.w3.org/2001/XMLSchema-instance
        AssocDef xsinsAD = SchemaElementFactory.createAssocDef(null);
        xsinsAD.setID("#String");
        xsinsAD.setIDFixed(true);
        xsinsAD.setNoEmptyNames(true);
        xsinsAD.setMetaInfo("xml.Attribute");
        xsinsAD.setGroup(-2);
        xsinsAD.setValueFixed(true);
        xsinsAD.setValue("http://www.w3.org/2001/XMLSchema-instance");
        xsinsAD.setNameFixed(true);
        xsinsAD.setName("xmlns:xsi");

        AssocDef xsitypeAD = SchemaElementFactory.createAssocDef(null);
        xsitypeAD.setID("#String");
        xsitypeAD.setIDFixed(true);
        xsitypeAD.setNoEmptyNames(true);
        xsitypeAD.setMetaInfo("xml.Attribute");
        xsitypeAD.setGroup(-2);
        xsitypeAD.setValueFixed(true);
        xsitypeAD.setNameFixed(true);
        xsitypeAD.setName("xsi:type");
        if (!isAbstract()) {
            if (context.getXsdNodeLocator().getBaseTypeOfDerivationType(this) != null) {
                xsitypeAD.setValue(context.getXsdNodeLocator().getOutputName(context.getCallStack(), this));
            }
        }

        // xmlns:xsi is skipped when contains finds an equal entry. xsi:type is checked by name
        // alone, so an existing xsi:type keeps its own value.
        if (!def.getChildrenRO().contains(xsinsAD)) {
            def.addChild(xsinsAD);
        }

        boolean containsTypeName = false;
        for (AssocDef ad : def.getChildrenRO()) {
            if (StringUtils.equals(ad.getName(), "xsi:type")) {
                containsTypeName = true;
                break;
            }
        }
        if (!containsTypeName) {
            def.addChild(xsitypeAD);
        }
    }

    /*
     * Once the outermost transformation has finished, transforms the element
     * nodes that could not be transformed earlier.
     */
    private void X_processUntransformedNodes(Schema schema, XSDTransformerContext context) {
        // Nested builds leave the stack non-empty and do nothing here. Only the outermost build,
        // once popped, transforms every node the context collected.
        if (context.getTransformationStack().size() == 0) {
            for (ElementXSDNode ele : context.getUntransformableNodes()) {
                ele.transform(schema, context);
            }
            return;
        }
    }

    private void X_setDefaults(Definition def, XSDTransformerContext context) {
        // Global types use the locator's output name for the current call stack as both ID and
        // name, with the name fixed; local types get an empty ID and name.
        if (isGlobal()) {
            String outputName = context.getXsdNodeLocator().getOutputName(context.getCallStack(), this);
            def.setID(outputName);
            def.setName(outputName);
            def.setNameFixed(true);
        } else {
            def.setID("");
            def.setName("");
        }
        def.setMetaInfo("xml.Element");
    }

    private Definition X_processChildren(Schema schema, XSDTransformerContext context, int hasAnnotation) {
        // The annotation offset gives the first real child. A leading simpleContent or
        // complexContent result becomes the base Definition. At most one content model is then
        // merged, checked in the order sequence, choice, all, group. Finally every attribute,
        // anyAttribute and attributeGroup child is added.
        Definition def = SchemaElementFactory.createDefinition();
        XSDNode child = (XSDNode) getChild(0 + hasAnnotation);
        if (child.getType() == XSDType.SIMPLECONTENT || child.getType() == XSDType.COMPLEXCONTENT) {
            Definition contentDef = (Definition) child.transform(schema, context);
            // If content transformation returns null, the fresh empty Definition is kept. An
            // xsi:type carried in from the base is renamed to this type's output name.
            if (contentDef != null) {
                def = contentDef;
                AssocDef xsiTypeAD = def.getChildByName("xsi:type");
                if (xsiTypeAD != null) {
                    xsiTypeAD.setValue(context.getXsdNodeLocator().getOutputName(context.getCallStack(), this));
                }
            }
        }
        if (hasChildOfType(XSDType.SEQUENCE)) {
            XSDNode childNode = (XSDNode) getChildOfType(XSDType.SEQUENCE);
            Definition seqDef = (Definition) childNode.transform(schema, context);
            if (seqDef != null) {
                // Sequence and all children are added as clones. Group, anyAttribute and
                // attributeGroup children are added as returned.
                for (AssocDef aDef : seqDef.getChildrenRO()) {
                    def.addChild(aDef.clone());
                }
                X_setDefaults(def, context);
            }
        } else if (hasChildOfType(XSDType.CHOICE)) {
            XSDNode childNode = (XSDNode) getChildOfType(XSDType.CHOICE);
            AssocDef ad = (AssocDef) childNode.transform(schema, context);
            if (ad != null) {
                // A choice stays one AssocDef child rather than being flattened.
                def.addChild(ad);
            }
        } else if (hasChildOfType(XSDType.ALL)) {
            XSDNode childNode = (XSDNode) getChildOfType(XSDType.ALL);
            Definition allDef = (Definition) childNode.transform(schema, context);
            if (allDef != null) {
                for (AssocDef ad : allDef.getChildrenRO()) {
                    def.addChild(ad.clone());
                }
                X_setDefaults(def, context);
            }
        } else if (hasChildOfType(XSDType.GROUP)) {
            XSDNode childNode = (XSDNode) getChildOfType(XSDType.GROUP);
            Object se = childNode.transform(schema, context);
            if (se != null) {
                // A group may return an AssocDef, which is added whole, or a Definition, whose
                // children are flattened in.
                if (!(se instanceof AssocDef)) {
                    Definition seqDef = (Definition) se;
                    for (AssocDef aDef : seqDef.getChildrenRO()) {
                        def.addChild(aDef);
                    }
                    X_setDefaults(def, context);
                } else {
                    def.addChild((AssocDef) se);
                }
            }
        }

        for (XSDNode childNode : getChildrenOfType(XSDType.ATTRIBUTE)) {
            AssocDef ad = (AssocDef) childNode.transform(schema, context);
            if (ad != null) {
                // Attribute entries are added as clones; null results are skipped.
                def.addChild(ad.clone());
            }
        }
        
        for (XSDNode childNode : getChildrenOfType(XSDType.ANYATTRIBUTE)) {
            AssocDef ad = (AssocDef)childNode.transform(schema, context);
            if( ad != null ) {
                def.addChild(ad);
            }
        }

        for (XSDNode childNode : getChildrenOfType(XSDType.ATTRIBUTEGROUP)) {
            Definition attGroupDef = (Definition) childNode.transform(schema, context);
            if (attGroupDef != null) {
                for (AssocDef ad : attGroupDef.getChildrenRO()) {
                    def.addChild(ad);
                }
            }
        }

        // Applied last, so the ID, name and xml.Element meta info are set even when no content
        // branch set them. The child bounds always end as 0 and -1.
        X_setDefaults(def, context);
        def.setMinChild(0);
        def.setMaxChild(-1);
        return def;
    }
}
