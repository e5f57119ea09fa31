/*
 * Rebuilds a Schema object from the SAX events of a schema-description XML document. It creates
 * the Schema lazily and fills it element by element. startElement picks a create or add method
 * from the tag name; that method builds a model object from the attributes and either stores it
 * straight in the Schema or pushes it on one of three stacks: one for definitions, association
 * definitions, annotation parts, restrictions and scalars, one for roots and their properties, and
 * one for imports. endElement pops those stacks and attaches each finished object to the object
 * now on top, or to the Schema when it was outermost. Namespace keys from ns elements are kept in
 * a map and looked up when a later element starts, so each ns element must come before the
 * elements that use its key.
 */
package com.talnoro.schema;

import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;
import com.talnoro.utils.xml.XMLUtils;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler for populating schema structures. <B>WARNING</B> these
 * methods assume that the .schema file has been validated against the
 * schema. If the .schema file is not actually a valid schema we may
 * get wrong information.
 */
class SchemaSAXHandler extends DefaultHandler {

	/**
	 * Strong interner, so repeated IDs and meta types read from the document share one String
	 * instance; it keeps every interned value for as long as the handler lives.
	 */
	private final Interner<String> intern = Interners.newStrongInterner();
    /**
     * Created on the first call to getSchema, so any start handler may use it before the schema
     * element itself is seen.
     */
    private Schema m_schema;
    /**
     * Holds Root objects and the SchemaProperty objects from property elements nested in them; a
     * Root is handed to the schema when it is popped as the last entry.
     */
    private final Stack<Object> m_rootStack;
    /**
     * Imports wait here until the next end tag that endElement does not skip, which moves one of
     * them into the schema's imports.
     */
    private final Stack<Import> m_importStack;
    /**
     * Nesting stack for definitions, association definitions, annotation builders and their parts,
     * restrictions and scalars; when the top is popped, the entry below it becomes the parent it
     * attaches to.
     */
    private final Stack<Object> m_elementStack;

    /**
     * Advanced by one unit for every start tag, whether or not the tag is recognised.
     */
    private final IProgressMonitor m_monitor;
    /**
     * Maps keys from ns elements to namespace values; ns attributes on later elements are resolved
     * through it, and a key with no entry gives a null namespace.
     */
    private final Map<String, String> namespaces = new HashMap<String, String>();

    SchemaSAXHandler(IProgressMonitor monitor) {
        super();

        m_rootStack = new Stack<Object>();
        m_importStack = new Stack<Import>();
        m_elementStack = new Stack<Object>();
        m_monitor = monitor;
    }

    /**
     * Chooses a handler only by the literal qName; uri and localName are not used, so a prefixed
     * tag name matches no branch. props needs no state of its own, because its entry children
     * attach straight to the association definition on top of the element stack.
     */
    @Override
    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
        if (qName.equals("assocDef")) {
            X_createAssocDef(attributes);
        } else if (qName.equals("warning")) {
            X_addWarning(attributes);
        } else if (qName.equals("schema")) {
            X_createSchema(attributes);
        } else if (qName.equals("schemaProp")) {
            X_createSchemaProperties(attributes);
        } else if (qName.equals("definitions")) {
            X_createDefinitions(attributes);
        } else if (qName.equals("definition")) {
            // arrayDefinition goes through the same path as definition; the flag only changes the
            // object created and adds its display type text.
            X_createDefinition(attributes, false);
        } else if (qName.equals("arrayDefinition")) {
            X_createDefinition(attributes, true);
        } else if (qName.equals("props")) {
            // noop
        } else if (qName.equals("entry")) {
            // entry elements carry name/value pairs that are set on the association definition
            // currently on top of the element stack.
            X_addPropertyToAssocDef(attributes);
        } else if (qName.equals("annotation")) {
            X_createAnnotation(attributes);
        } else if (qName.equals("documentation")) {
            X_createDocumentation(attributes);
        } else if (qName.equals("appinfo")) {
            X_createAppInfo(attributes);
        } else if (qName.equals("restrictions")) {
            X_createRestrictions(attributes);
        } else if (qName.equals("restriction")) {
            X_createRestriction(attributes);
        } else if (qName.equals("roots")) {
            X_createRoots(attributes);
        } else if (qName.equals("root")) {
            X_createRoot(attributes);
        } else if (qName.equals("scalars")) {
            X_createScalars(attributes);
        } else if (qName.equals("scalar")) {
            X_createScalar(attributes);
        } else if (qName.equals("property")) {
            X_createProperty(attributes);
        } else if (qName.equals("import")) {
            X_createImport(attributes);
        } else if (qName.equals("ns")) {
            X_addNamespace(attributes);
        } else if (qName.equals("scalarProperty")) {
            X_addScalarProperty(attributes);
        }
        m_monitor.worked(1);
    }

    private void X_addNamespace(Attributes attributes) {
      // A repeated key overwrites the earlier value, and only elements that start after this one
      // see the mapping.
      namespaces.put(attributes.getValue("key"), attributes.getValue("value"));
    }

    /**
     * Each end tag that is not skipped pops at most one entry from each non-empty stack, in the
     * order element stack, root stack, import stack. The listed tags are skipped first; their
     * start handlers push nothing, so popping here would close an enclosing object too early.
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
        // some elements are ignored - guard against them
        if (qName != null && (qName.equals("props") || qName.equals("entry") || qName.equals("schemaProp") || qName.equals("schemaProperties") || qName.equals("scalarProperty"))) {
            return;
        }

        // pop off an element wrapping something that happens to have
        // a schema element implementation
        if (!m_elementStack.isEmpty()) {
            // An entry popped with nothing left below it is outermost: an annotation goes to
            // X_endAnnotation with a null parent and a definition is finished into the schema. An
            // outermost scalar needs no further step because it was added when it started.
            Object child = m_elementStack.pop();
            if (m_elementStack.isEmpty()) {
                if (child instanceof Annotation.Builder) {
                    X_endAnnotation((Annotation.Builder)child, null);
                } else if (child instanceof Definition) {
                    X_endDefinition((Definition) child);
                }
            } else if (child instanceof AssocDef) {
                // Nested entries attach to the new top, read with peek; that parent stays on the
                // stack until its own end tag.
                X_endAssocDef((AssocDef)child, m_elementStack.peek());
            } else if (child instanceof Restrictions) {
                X_endRestrictions((Restrictions)child, m_elementStack.peek());
            } else if (child instanceof Restriction) {
                X_endRestriction((Restriction)child, m_elementStack.peek());
            } else if (child instanceof Annotation.Builder) {
                X_endAnnotation((Annotation.Builder)child, m_elementStack.peek());
            } else if (child instanceof Documentation){
                // The cast relies on documentation and appinfo sitting directly inside an
                // annotation, as the validated input described in the class comment provides.
                X_endDocumentation((Documentation)child, (Annotation.Builder)m_elementStack.peek());
            } else if (child instanceof AppInfo) {
                X_endAppInfo((AppInfo) child, (Annotation.Builder)m_elementStack.peek());
            }
        }

        // pop off an element wrapping something that happens to have
        // a schema element implementation
        if (!m_rootStack.isEmpty()) {
            // Roots are the outermost entries on this stack, so a Root popped alone goes to the
            // schema, and a property popped from above a Root is added to that Root.
            Object child = m_rootStack.pop();
            if (m_rootStack.isEmpty()) {
                if (child instanceof Root) {
                    X_endRoot((Root)child);
                }
            } else if (child instanceof SchemaProperty) {
                X_endProperty((SchemaProperty)child, m_rootStack.peek());
            }
        }

        if (!m_importStack.isEmpty()) {
            // Each end tag that is not skipped moves at most one pending import; in the usual case
            // this is the import element's own end tag.
            getSchema().getImports().addChild(m_importStack.pop());
        }
    }

    /**
     * @return the schema to populate
     */
    public Schema getSchema() {
        // Lazy creation means every call returns the same Schema, so handlers can add to it in any
        // order.
        if (m_schema == null) {
            m_schema = SchemaElementFactory.createSchema();
        }
        return m_schema;
    }

    /**
     * Add a warning directly from an xml attribute.
     * @param attributes
     */
    private void X_addWarning(Attributes attributes) {
        // A warning element without a warning attribute adds nothing.
        String warning = attributes.getValue("warning");
        if (warning != null) {
            getSchema().getWarnings().add(warning);
        }
    }

    private void X_createAnnotation(Attributes attributes) {
        // The builder gathers documentation and appinfo children until its end tag builds the
        // Annotation.
        m_elementStack.push(new Annotation.Builder());
    }

    private void X_createAppInfo(Attributes attributes) {
        String source = attributes.getValue("source");
        String content = attributes.getValue("content");
        // Content arrives escaped inside an attribute value and is unescaped before it is stored;
        // source may stay null.
        if (content != null) {
            content = XMLUtils.unescapeXML(content);
        }
        AppInfo app = new AppInfo(source, content);
        m_elementStack.push(app);
    }

    private void X_createDocumentation(Attributes attributes) {
        String source = attributes.getValue("source");
        String lang = attributes.getValue("lang");
        String content = attributes.getValue("content");
        if (content != null) {
            content = XMLUtils.unescapeXML(content);
        }
        m_elementStack.push(new Documentation(source, lang, content));
    }

    private void X_endAppInfo(AppInfo info, Annotation.Builder parent) {
        // A null parent leaves nothing to attach to, so the appinfo is dropped.
        if (parent == null) {
            return;
        }

        parent.appInfo(info);
    }

    private void X_endDocumentation(Documentation documentation, Annotation.Builder parent) {
        if (parent == null) {
            return;
        }

        parent.documentation(documentation);
    }

    private void X_endAnnotation(Annotation.Builder annotation, Object parent) {
        // A null parent marks an outermost annotation and is replaced by the schema.
        if (parent == null) {
            parent = getSchema();
        }

        // Only an AssocDef or Definition parent receives the built Annotation; for any other
        // parent, the schema included, the builder is dropped without being built.
        if (parent instanceof AssocDef) {
            ((AssocDef) parent).setAnnotation(annotation.build());
        } else if (parent instanceof Definition) {
            ((Definition) parent).setAnnotation(annotation.build());
        }

    }

    /**
     * @param attributes The attributes for the schema start element
     */
    private void X_createSchema(Attributes attributes) {

        // Missing name and metaInfo attributes fall back to the Schema defaults rather than null.
        String name = attributes.getValue("name");
        if (name == null) {
            getSchema().setName(Schema.NAME_DEFAULT);
        } else {
            getSchema().setName(name);
        }

        String metaInfo = attributes.getValue("metaInfo");
        if (metaInfo == null) {
            getSchema().setMetaType(Schema.META_INFO_DEFAULT);
        } else {
            getSchema().setMetaType(metaInfo);
        }

        String maintainOrder = attributes.getValue("maintainOrder");
        // Only the exact lowercase string true turns ordering on; True or 1 leave it false.
        if (maintainOrder != null && maintainOrder.equals("true")) {
            getSchema().setMaintainOrder(true);
        } else {
            getSchema().setMaintainOrder(false);
        }

        // Read from the sourceTargetNamespace attribute and set even when that attribute is
        // absent, which stores null.
        String targetNamespace = attributes.getValue("sourceTargetNamespace");
        getSchema().setTargetNamespace(targetNamespace);
    }

    private void X_addPropertyToAssocDef(Attributes attributes) {
        // peek requires an open element on the stack; entries under anything other than an
        // AssocDef are ignored.
        Object peek = m_elementStack.peek();
        if (peek instanceof AssocDef) {
            String name = attributes.getValue("name");
            String value = attributes.getValue("value");
            ((AssocDef)peek).setProperty(name, value);
        }
    }

    /**
     * @param attributes The attributes for the assocDef start element
     */
    private void X_createAssocDef(Attributes attributes) {

        // Each ID, name and value group follows the same pattern: a fixed attribute wins and sets
        // the fixed flag; otherwise a default attribute is used, or else the class default, and
        // the flag is cleared.
        AssocDef aD = SchemaElementFactory.createAssocDef();

        String isListType = attributes.getValue("listType");
        // listType is set only when the attribute is present, so an absent attribute keeps what
        // the factory gave.
        if (isListType != null) {
            aD.setListType(Boolean.parseBoolean(isListType));
        }

        String fixedID = attributes.getValue("fixedID");
        if (fixedID != null) {
            // Unlike definition IDs, association definition IDs are not prefixed with the
            // namespace.
            aD.setID(intern.intern(fixedID));
            aD.setIDFixed(true);
        } else {
            String defaultID = attributes.getValue("defaultID");
            if (defaultID != null) {
                aD.setID(intern.intern(defaultID));
            } else {
                aD.setID(AssocDef.ID_DEFAULT);
            }
            aD.setIDFixed(false);
        }

        String fixedName = attributes.getValue("fixedName");
        if (fixedName != null) {
            aD.setName(fixedName);
            aD.setNameFixed(true);
        } else {
            String defaultName = attributes.getValue("defaultName");
            if (defaultName != null) {
                aD.setName(defaultName);
            } else {
                aD.setName(AssocDef.NAME_DEFAULT);
            }
            aD.setNameFixed(false);
        }

        // An ns attribute with no entry in the map leaves the namespace null.
        aD.setNamespace(namespaces.get(attributes.getValue("ns")));

        String fixedValue = attributes.getValue("fixedValue");
        if (fixedValue != null) {
            aD.setValue(fixedValue);
            aD.setValueFixed(true);
        } else {
            String defaultValue = attributes.getValue("defaultValue");
            if (defaultValue != null) {
                aD.setValue(defaultValue);
            } else {
                aD.setValue(AssocDef.VALUE_DEFAULT);
            }
            aD.setValueFixed(false);
        }

        // A numeric attribute that is missing or fails to parse gets a fixed fallback: 1 for
        // minChild, maxChild and minOccurs, and -1 for defaultOccurs and group.
        String minChild = attributes.getValue("minChild");
        if (minChild == null) {
            aD.setMinChild(1);
        } else {
            try {
                aD.setMinChild(Integer.parseInt(minChild));
            } catch (NumberFormatException e) {
                aD.setMinChild(1);
            }
        }

        String maxChild = attributes.getValue("maxChild");
        if (maxChild == null) {
            aD.setMaxChild(1);
        } else {
            try {
                aD.setMaxChild(Integer.parseInt(maxChild));
            } catch (NumberFormatException e) {
                aD.setMaxChild(1);
            }
        }

        String defaultOccurs = attributes.getValue("defaultOccurs");
        if (defaultOccurs == null) {
            aD.setDefaultOccurs(-1);
        } else {
            try {
                aD.setDefaultOccurs(Integer.parseInt(defaultOccurs));
            } catch (NumberFormatException e) {
                aD.setDefaultOccurs(-1);
            }
        }

        String minOccurs = attributes.getValue("minOccurs");
        if (minOccurs == null) {
            aD.setMinOccurs(1);
        } else {
            try {
                aD.setMinOccurs(Integer.parseInt(minOccurs));
            } catch (NumberFormatException e) {
                aD.setMinOccurs(1);
            }
        }

        String maxOccurs = attributes.getValue("maxOccurs");
        // A missing maxOccurs follows minOccurs, so it is never below it: minOccurs 3 gives 3 and
        // minOccurs 0 gives 1. An unparseable maxOccurs still falls back to plain 1.
        if (maxOccurs == null) {
            aD.setMaxOccurs(Math.max(1, aD.getMinOccurs()));
        } else {
            try {
                aD.setMaxOccurs(Integer.parseInt(maxOccurs));
            } catch (NumberFormatException e) {
                aD.setMaxOccurs(1);
            }
        }

        String metaInfo = attributes.getValue("metaInfo");
        if (metaInfo == null) {
            aD.setMetaType(AssocDef.META_INFO_DEFAULT);
        } else {
            aD.setMetaType(intern.intern(metaInfo));
        }

        String group = attributes.getValue("group");
        if (group == null) {
            aD.setGroup(-1);
        } else {
            try {
                aD.setGroup(Integer.parseInt(group));
            } catch (NumberFormatException e) {
                aD.setGroup(-1);
            }
        }

        // Boolean.valueOf treats any text other than true, ignoring case, as false.
        String any = attributes.getValue("isAny");
        if (any == null) {
            aD.setAny(false);
        } else {
            aD.setAny(Boolean.valueOf(any));
        }

        String anySimple = attributes.getValue("isAnySimple");
        boolean bAnySimple = anySimple == null ? false : Boolean.valueOf(anySimple).booleanValue();
        aD.setAnySimpleType(bAnySimple);

        String emptyNames = attributes.getValue("noEmptyNames");
        if (emptyNames == null) {
            aD.setNoEmptyNames(false);
        } else {
            aD.setNoEmptyNames(Boolean.valueOf(emptyNames));
        }

        String orChildren = attributes.getValue("orChildren");
        if (orChildren == null) {
            // orChildren is the one flag here that defaults to true.
            aD.setOrChildren(true);
        } else {
            aD.setOrChildren(Boolean.valueOf(orChildren));
        }

        String additionalInfo = attributes.getValue("additionalInfo");
        if (additionalInfo != null) {
            aD.setAdditionalInfo(additionalInfo);
        }

        // Pushed so that entry, restrictions, annotation and nested assocDef elements can attach
        // to it; it is linked to its own parent at its end tag.
        m_elementStack.push(aD);
    }

    /**
     * @param attributes The attributes for the definition start element
     * @param isArrayDef Whether or not this is an array definition (ie an assocDef like structure)
     */
    private void X_createDefinition(Attributes attributes, boolean isArrayDef) {
        Definition def = null;
        if (isArrayDef) {
            ArrayDefinition ad = SchemaElementFactory.createArrayDefinition();
            ad.setOverridingTypeDisplayText(attributes.getValue("displayType"));
            def = ad;
        } else {
            def = SchemaElementFactory.createDefinition();
        }

        String namespace = namespaces.get(attributes.getValue("ns"));
        def.setNamespace(namespace);

        // The namespace, resolved just above, qualifies the ID: an ns key mapped to urn:a with id
        // Foo gives the ID {urn:a}Foo.
        String id = attributes.getValue("id");
        if (id == null) {
            def.setID(Definition.ID_DEFAULT);
        } else {
            if(namespace != null) {
            	id = new StringBuilder("{").
            			append(namespace).
            			append("}").
            			append(id).toString();
            }
            def.setID(intern.intern(id));
        }

        String superId = attributes.getValue("super");
        // The super type ID is stored exactly as written, with no namespace added, and
        // X_endDefinition looks it up by that string.
        def.setSuperTypeID(superId);

        String fixedName = attributes.getValue("fixedName");
        if (fixedName != null) {
            def.setName(fixedName);
            def.setNameFixed(true);
        } else {
            String defaultName = attributes.getValue("defaultName");
            if (defaultName != null) {
                def.setName(defaultName);
            } else {
                def.setName(Definition.NAME_DEFAULT);
            }
            def.setNameFixed(false);
        }

        String minChild = attributes.getValue("minChild");
        if (minChild == null) {
            def.setMinChild(1);
        } else {
            try {
                def.setMinChild(Integer.parseInt(minChild));
            } catch (NumberFormatException e) {
                def.setMinChild(1);
            }
        }

        String maxChild = attributes.getValue("maxChild");
        if (maxChild == null) {
            def.setMaxChild(1);
        } else {
            try {
                def.setMaxChild(Integer.parseInt(maxChild));
            } catch (NumberFormatException e) {
                def.setMaxChild(1);
            }
        }

        String metaInfo = attributes.getValue("metaInfo");
        if (metaInfo == null) {
            def.setMetaType(Definition.META_INFO_DEFAULT);
        } else {
            def.setMetaType(metaInfo);
        }

        String additionalInfo = attributes.getValue("additionalInfo");
        if (additionalInfo != null) {
            def.setAdditionalInfo(additionalInfo);
        }

        // An outermost definition joins the schema only at its end tag, after all its child
        // assocDefs have attached.
        m_elementStack.push(def);
    }

    private void X_createRestriction(Attributes attributes) {
        String facet = attributes.getValue("facet");
        String value = attributes.getValue("value");
        // The facet name is converted through ConstrainingFacet.from; value is kept as raw text.
        m_elementStack.push(new Restriction(ConstrainingFacet.from(facet), value));
    }

    private void X_createRestrictions(Attributes attributes) {
        m_elementStack.push(new Restrictions());
    }

    /**
     * @param def The def to be added to the schema
     */
    private void X_endDefinition(Definition def) {
        // Definitions must come after their super types: the super type is looked up among
        // definitions already added, and a miss throws AssertionError naming both IDs. A found
        // super type is passed to addSuperTypeAssocDefs before the definition is added.
        if (def.getSuperTypeID() != null) {
            Definition sup = getSchema().getDefinitions().getChild(def.getSuperTypeID());
            if (sup == null) {
                throw new AssertionError("super type must be in the schema before its dependents: " + def.getID() + " requires " + def.getSuperTypeID());
            }
            def.addSuperTypeAssocDefs(sup);
        }
        getSchema().getDefinitions().addChild(def);
    }

    /**
     * @param aD The assoc def be added to the parent
     */
    private void X_endAssocDef(AssocDef aD, Object parent) {
        if (parent == null) {
            return;
        }

        // A parent that is not a Definition is treated as an enclosing AssocDef, which is how
        // association definitions nest.
        if (parent instanceof Definition) {
            ((Definition)parent).addChild(aD);
        } else {
            ((AssocDef)parent).addChild(aD);
        }
    }

    /**
     * Restrictions attach to the enclosing AssocDef, while each Restriction attaches to the
     * enclosing Restrictions.
     */
    private void X_endRestrictions (Restrictions res, Object parent) {
        if (parent == null) {
            return;
        }

        ((AssocDef) parent).setRestrictions(res);
    }


    private void X_endRestriction(Restriction res, Object parent) {
        if (parent == null) {
            return;
        }

        ((Restrictions) parent).addChild(res);
    }

    private void X_createRoot(Attributes attributes) {
        String id = attributes.getValue("id");
        if (id == null) {
            id = Root.ID_DEFAULT;
        }
        // A missing id falls back to Root.ID_DEFAULT before interning.
        Root root = SchemaElementFactory.createRoot(intern.intern(id));

        String name = attributes.getValue("name");
        if (name == null) {
            root.setName(Root.NAME_DEFAULT);
        } else {
            root.setName(name);
        }

        // title is copied as given and may be null.
        root.setTitle(attributes.getValue("title"));
        m_rootStack.push(root);
    }

    private void X_createImport(Attributes attributes) {
        String prefix = attributes.getValue("prefix");
        String namespace = attributes.getValue("namespace");
        String schemaLocation = attributes.getValue("schemaLocation");
        Import importElement = SchemaElementFactory.createImport(prefix, namespace, schemaLocation);
        // The import is held until the next end tag that endElement does not skip.
        m_importStack.push(importElement);
    }

    /**
     * @param root The root to be added to the schema
     */
    private void X_endRoot(Root root) {
        getSchema().getRoots().addChild(root);
    }

    private void X_createSchemaProperties(Attributes attributes) {
        // schemaProp is not pushed and its end tag is skipped; the property goes to a Definition
        // on top of the element stack, or else to the schema itself.
        SchemaProperty property = X_createSchemaProperty(attributes);
        if (!m_elementStack.isEmpty()) {
            Object child = m_elementStack.peek();
            if (child instanceof Definition) {
                ((Definition) child).addProperty(property);
                return;
            }
        }
        
        getSchema().addProperty(property);
    }

    private void X_createProperty(Attributes attributes) {
        SchemaProperty property = X_createSchemaProperty(attributes);
        // property elements go on the root stack so that their end tag adds them to the enclosing
        // Root.
        m_rootStack.push(property);
    }

    private SchemaProperty X_createSchemaProperty(Attributes attributes) {
        String name = attributes.getValue("name");
        String value = attributes.getValue("value");
        // The metaInfo attribute becomes the property's source category.
        String sourceCategory = attributes.getValue("metaInfo");
        return new SchemaProperty(name, value, sourceCategory);
    }

    /**
     * @param parent The root to add it to
     */
    private void X_endProperty(SchemaProperty property, Object parent) {
        if (parent == null) {
            return;
        }

        ((Root)parent).addProperty(property);
    }

    /**
     * @param attributes The attributes of the definitions element
     */
    private void X_createDefinitions(Attributes attributes) {
        Definitions definitions = getSchema().getDefinitions();

        // An absent prefix or delimiter is written as null, replacing any earlier value rather
        // than keeping it.
        String defPrefix = attributes.getValue("definitionsPrefix");
        if (defPrefix == null) {
            definitions.setDefinitionsPrefix(null);
        } else {
            definitions.setDefinitionsPrefix(defPrefix);
        }

        String defDelimiter = attributes.getValue("definitionsDelimiter");
        if (defDelimiter == null) {
            definitions.setDefinitionsDelimiter(null);
        } else {
            definitions.setDefinitionsDelimiter(defDelimiter);
        }
    }

    /**
     * @param attributes The attributes of the roots element
     */
    private void X_createRoots(Attributes attributes) {

        // As with definitions, absent attributes store null; the placeholder below is set the same
        // way.
        String rootPrefix = attributes.getValue("rootsPrefix");
        if (rootPrefix == null) {
            getSchema().getRoots().setRootPrefix(null);
        } else {
            getSchema().getRoots().setRootPrefix(rootPrefix);
        }

        String rootDelimiter = attributes.getValue("rootsDelimiter");
        if (rootDelimiter == null) {
            getSchema().getRoots().setRootDelimiter(null);
        } else {
            getSchema().getRoots().setRootDelimiter(rootDelimiter);
        }

        getSchema().getRoots().setPlaceholder(attributes.getValue("rootsPlaceholder"));
    }

    /**
     * @param attributes The attributes of the scalar element
     */
    private void X_createScalar(Attributes attributes) {
    	// With a namespace the ID is qualified and a leading # stays in front: ns urn:a with id
    	// #Str gives #{urn:a}Str, and id Str gives {urn:a}Str. Without a namespace the id is used
    	// unchanged.
    	String namespace = namespaces.get(attributes.getValue("ns"));
    	String id = attributes.getValue("id");
        if(namespace != null) {
        	if(id.startsWith("#")) {
        		// keep the leading '#' ahead of the namespace
              	id = new StringBuilder("#").
            			append("{").
            			append(namespace).
            			append("}").
            			append(id.substring(1)).toString();        		
        	}
        	else {
              	id = new StringBuilder("{").
            			append(namespace).
            			append("}").
            			append(id).toString();
        	}	
        }
    	
        Scalar scalar = SchemaElementFactory.createScalar(
        		id, 
        		attributes.getValue("coreId"));
        scalar.setNamespace(namespace);
        // Scalars join the schema when they start; the push only lets scalarProperty elements find
        // the scalar, and popping it does nothing more.
        getSchema().getScalars().addChild(scalar);
        m_elementStack.push(scalar);
    }

    private void X_addScalarProperty(Attributes attributes) {
        // Key/value pairs apply only while a Scalar is on top; the scalarProperty end tag is
        // skipped, so the scalar stays open for further pairs.
        Object peek = m_elementStack.peek();
        if (peek instanceof Scalar) {
            String key = attributes.getValue("key");
            String value = attributes.getValue("value");
            ((Scalar)peek).setProperty(key, value);
        }
    }

    /**
     * @param attributes The attributes of the scalars element
     */
    private void X_createScalars(Attributes attributes) {
        Scalars scalars = getSchema().getScalars();

        // Absent prefix and delimiter attributes store null here too.
        String scalarPrefix = attributes.getValue("scalarsPrefix");
        if (scalarPrefix == null) {
            scalars.setScalarsPrefix(null);
        } else {
            scalars.setScalarsPrefix(scalarPrefix);
        }

        String scalarDelimiter = attributes.getValue("scalarsDelimiter");
        if (scalarDelimiter == null) {
            scalars.setScalarsDelimiter(null);
        } else {
            scalars.setScalarsDelimiter(scalarDelimiter);
        }
    }
}
