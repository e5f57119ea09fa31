package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.schema.spi.xsd.internal.xsdnode.ComplexTypeXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ElementXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SchemaXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDAttributeNames;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDType;
import com.talnoro.xml.Namespace;
import com.talnoro.xml.QName;
import com.talnoro.xml.XMLNode;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * Resolves schema nodes, qualified names and output names across cached schemas; the substitution,
 * redefine and derivation indexes are built lazily on first use and never rebuilt afterwards.
 */
final class DefaultXSDNodeLocator implements XSDNodeLocator {
    private static final String UNQUALIFIED_FORM = "unqualified";
    private static final String QUALIFIED_FORM = "qualified";

    /**
     * Map from the QName of a substitution group head to the global elements that
     * declare that head in their substitutionGroup attribute.
     */
    private Map<QName, List<ElementXSDNode>> substitutions;

    /**
     * Contains pairs of xsd node's grouped by : they key of the redefine table is QName of
     * the node, the column key is the xsd type of the node and the associated value is a
     * list of shadowed redefine nodes.
     * <p>
     * Example: If you have two schema, one is base schema and the other one is redefiner
     * schema, and if you have the same complex type in both schemas then redefine table
     * will look like this:
     * <p>
     * rowKey: <i>Person</i><br>
     * columnKey: complexType<br>
     * value: <i>[</i> complexType xyz:Person(from redefiner schema), complexType xyz:Person
     * (from original schema) <i>]</i>
     */
    private Table<QName, XSDType, List<XSDNode>> redefinitions;

    /**
     * Map from the QName of a base type to the global complex types derived from it by
     * restriction or extension of their complex content.
     */
    private Map<QName, List<ComplexTypeXSDNode>> complexTypeDerivations;


    private final XSDNodeCache cache;

    /**
     * External XSDNodeLocator for non default behavior, consulted before this one.
     */
    private XSDNodeLocator externalLocator;

    /**
     * Only consulted when building a NodeNotFoundException, to report a masked schema location
     * instead of the raw one.
     */
    private URIResolver resolver = new URIResolver();

    public DefaultXSDNodeLocator(XSDNodeCache cache) {
        this.cache = cache;
    }


    public void setExternalXSDNodeLocator(XSDNodeLocator externalLocator) {
        this.externalLocator = externalLocator;
    }

    public void setResolver(URIResolver resolver) {
        this.resolver = resolver;
    }

    /** Get the XSD node for a schema. */
    @Override
    public SchemaXSDNode getSchemaXSDNode(URI schemaLocation) {
        return cache.getSchemaXSDNode(schemaLocation);
    }

    /**
     * Find a node from the tree given full qualified node name, node type and the path of
     * xsd documents. Path should contain a call stack trace of xsd documents. For the type
     * TYPE, either a simpleType or a complexType can be returned. For all other types of
     * node, a type other than the one specified will not be returned.
     */
    @Override
    public XSDNode getNode(List<URI> stack, QName nameValue, XSDType type) throws NodeNotFoundException {
        // The external locator wins whenever it returns non-null; a null result falls through to
        // the default lookup.
        if (externalLocator != null) {
            XSDNode externallyResolvedNode = externalLocator.getNode(stack, nameValue, type);
            if (externallyResolvedNode != null) {
                return externallyResolvedNode;
            }
        }

        // if the root schema isn't in the xsd cache then this xsd cannot be used to
        // resolve the refs
        if (stack == null || stack.size() == 0 || !cache.isSchemaLocationCached(stack.get(stack.size() - 1)) || nameValue == null || type == null) {
            // An empty stack, an uncached root schema or a null name or type gives null rather
            // than an exception.
            return null;
        }

        // now look up through the call stack and find the node
        return getNode(stack, nameValue, type, new HashSet<URI>());
    }

    /**
     * Get the fully qualified QName from a given XSDNode for a given attribute. Returned
     * value will never be null unless the XSDNode attributue is null.
     */
    @Override
    public QName getQName(QName attributeType, XSDNode currentNode) {
        // A null attribute name or node gives null before the external locator is asked.
        if (attributeType != null && currentNode != null) {
            if (externalLocator != null) {
                QName externallyResolvedQName = externalLocator.getQName(attributeType, currentNode);
                if (externallyResolvedQName != null) {
                    return externallyResolvedQName;
                }
            }

            String value = currentNode.getAttributeValue(attributeType);
            boolean isNameAttribute = attributeType.equals(XSDAttributeNames.NAME);
            return getQName(value, currentNode, isNameAttribute);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public QName getQName(String value, XSDNode currentNode, boolean isNameAttribute) {
        if (value != null && currentNode != null) {
            String prefix = null, localPart = null;
            // Splits at the first colon, so "tns:Person" gives prefix "tns" and local part
            // "Person"; an unprefixed value uses the empty prefix.
            int index = value.indexOf(':');
            if (index != -1) {
                prefix = value.substring(0, index);
                localPart = value.substring(index + 1);
            } else {
                prefix = "";
                localPart = value;
            }
            String namespace = null;

            if (isNameAttribute) {
                // name attributes aren't resolved by prefix: global nodes take the target
                // namespace, local ones only when their form or the schema's form default qualifies them
                if (currentNode.isGlobal()) {
                    namespace = ((SchemaXSDNode) currentNode.getRoot()).getTargetNamespace();
                } else {
                    String form = currentNode.hasAttribute(XSDAttributeNames.FORM) ? currentNode.getAttributeValue(XSDAttributeNames.FORM) : null;
                    SchemaXSDNode root = (SchemaXSDNode) currentNode.getRoot();
                    if (form == null && currentNode.getType() == XSDType.ELEMENT) {
                        form = root.getAttributeValue(XSDAttributeNames.ELEMENT_FORM_DEFAULT);
                    } else if (form == null && currentNode.getType() == XSDType.ATTRIBUTE) {
                        form = root.getAttributeValue(XSDAttributeNames.ATTRIBUTE_FORM_DEFAULT);
                    }

                    // A form (the node's own, else the schema default) of "qualified" or any other value
                    // except "unqualified" takes the target namespace; a missing form leaves the namespace null.
                    if (form != null && !form.equals(UNQUALIFIED_FORM)) {
                        namespace = ((SchemaXSDNode) currentNode.getRoot()).getTargetNamespace();
                    }

                }
            } else {
                namespace = findNamespaceDeclaration(currentNode, prefix);
                // An unmatched prefix or the default namespace falls back to the schema's target
                // namespace.
                if ((namespace == null) || namespace.equals("")) {
                    namespace = ((SchemaXSDNode) currentNode.getRoot()).getTargetNamespace();
                }
            }
            return new QName(namespace, localPart);
        }
        return null;
    }

    @Override
    public String getOutputName(List<URI> stack, XSDNode currentNode) {
        // Despite its name, this variable holds the local element name.
        String namespace;
        if (stack != null && currentNode != null) {
            // Global nodes follow their own form; local nodes with qualified form use the ref name
            // when present, and otherwise the name.
            if (currentNode.isGlobal()) {
                return getGlobalElementOutputName(stack, currentNode, XSDAttributeNames.NAME, isQualifiedForm(currentNode));
            } else {
                if (isQualifiedForm(currentNode)) {
                    if (currentNode.hasAttribute(XSDAttributeNames.REF)) {
                        return getGlobalElementOutputName(stack, currentNode, XSDAttributeNames.REF, true);
                    } else {
                        return getGlobalElementOutputName(stack, currentNode, XSDAttributeNames.NAME, true);
                    }
                } else {
                    // Unqualified local nodes return the name unchanged; with neither name nor ref
                    // the result is null.
                    if (currentNode.hasAttribute(XSDAttributeNames.NAME)) {
                        namespace = currentNode.getAttributeValue(XSDAttributeNames.NAME);
                        return namespace;
                    } else {
                        if (currentNode.hasAttribute(XSDAttributeNames.REF)) {
                            return getGlobalElementOutputName(stack, currentNode, XSDAttributeNames.REF, false);
                        }
                    }
                }
            }
        }
        return null;
    }

    private boolean isQualifiedForm(XSDNode currentNode) {
        String form = getForm(currentNode);
        // Only the exact value "qualified" counts; a null form is unqualified.
        return QUALIFIED_FORM.equals(form);
    }

    /**
     * Get the form for the given xsdNode.
     *
     * @param currentNode
     *            the xsdNode.
     * @return the form, or null if neither the node nor the schema defines one.
     */
    private String getForm(XSDNode currentNode) {
        if (currentNode.hasAttribute(XSDAttributeNames.FORM)) {
            return currentNode.getAttributeValue(XSDAttributeNames.FORM);
        } else {
            SchemaXSDNode root = (SchemaXSDNode) currentNode.getRoot();

            if (currentNode.getType() == XSDType.ELEMENT) {
                return root.getAttributeValue(XSDAttributeNames.ELEMENT_FORM_DEFAULT);
            } else if (currentNode.getType() == XSDType.ATTRIBUTE) {
                return root.getAttributeValue(XSDAttributeNames.ATTRIBUTE_FORM_DEFAULT);
            }
        }
        return null;
    }

    /**
     * Get list of element's substitution group
     *
     * @param node
     *            - node to find all the substitutions to
     * @return list of substituted elements.
     */
    @Override
    public List<ElementXSDNode> getSubstitutionGroupList(ElementXSDNode node) {
        // Returns null when the head has no substitutes; otherwise the head comes first, followed
        // by every transitive substitute, and abstract entries are removed, including the head.
        QName key = getElementQName(node);
        if (key == null) {
            return null;
        }
        List<ElementXSDNode> list = null;
        if (getSubstitutions().containsKey(key)) {
            list = new ArrayList<ElementXSDNode>();
            list.add(node);
            populateSubstitutionGroupList(key, list);
            removeAbstract(list);
        }
        return list;
    }

    /**
     * Get the list of derivation of a complex type
     *
     * @param node
     *            the complexType node for which the derivation needs to be found.
     * @return the list with all the derivation of the complexType or null if no derivation
     */
    @Override
    public List<ComplexTypeXSDNode> getComplexTypeDerivationList(ComplexTypeXSDNode node) {
        QName key = getElementQName(node);
        if (key == null) {
            return null;
        }
        // Same shape as the substitution list: the type itself, then all transitive derivatives,
        // minus abstract ones.
        if (getComplexTypeDerivations().containsKey(key)) {
            List<ComplexTypeXSDNode> list = new ArrayList<ComplexTypeXSDNode>();
            list.add(node);
            populateComplexTypeDerivations(key, list);
            removeAbstract(list);
            return list;
        }
        return null;
    }

    @Override
    public ComplexTypeXSDNode getBaseTypeOfDerivationType(List<URI> stack, ComplexTypeXSDNode node) {
        // Linear scan over every base: the first base whose derivative list holds the node and
        // resolves on the stack is returned.
        Map<QName, List<ComplexTypeXSDNode>> derivationMap = getComplexTypeDerivations();
        Set<Map.Entry<QName, List<ComplexTypeXSDNode>>> derivationEntry = derivationMap.entrySet();
        Iterator<Map.Entry<QName, List<ComplexTypeXSDNode>>> iterator = derivationEntry.iterator();

        while (iterator.hasNext()) {
            Map.Entry<QName, List<ComplexTypeXSDNode>> entry = iterator.next();
            QName name = entry.getKey();

            try {
                ComplexTypeXSDNode ct = (ComplexTypeXSDNode) getNode(stack, name, XSDType.COMPLEXTYPE);

                if (ct != null) {
                    List<ComplexTypeXSDNode> list = entry.getValue();

                    if (list.contains(node)) {
                        return ct;
                    }
                }
            } catch (NodeNotFoundException e) {
                String localName = node.getAttributeValue(XSDAttributeNames.NAME);
                // The exception only gets the calling name attached and is then dropped, so an
                // unresolved base is skipped.
                e.setCallingQName(localName);

                // the exception is not rethrown; the search goes on with the next entry
            }
        }

        return null;
    }

    private void removeAbstract(List<? extends XSDNode> list) {
        Iterator<? extends XSDNode> i = list.iterator();
        while (i.hasNext()) {
            XSDNode element = i.next();
            if (element.isAbstract()) {
                i.remove();
            }
        }
    }

    private XSDNode getNode(List<URI> stack, QName qName, XSDType type, Set<URI> searchedTrees) throws NodeNotFoundException {
        // A redefined name always resolves to the first entry of its chain, before any stack
        // search.
        if (getRedefinitions().contains(qName, type)) {
            return getRedefinitions().get(qName, type).get(0);
        }

        // The call stack is searched before the namespace vocabulary; both share the searched set
        // so no schema is scanned twice.
        XSDNode node = searchCallStackTrees(cache, stack, qName, type, searchedTrees);
        if (node == null) {
            node = searchThroughVocabulary(cache, qName, type, searchedTrees); // look into the vocab to see if the QName is contained there
        }

        if (node == null) {
            // Reports the last stack entry, the root schema; the stack is non-empty here only
            // because the public getNode checks it.
            URI schemaUri = stack.get(stack.size() - 1);
            if (resolver != null && resolver.getResolveMasks().containsKey(schemaUri)) {
                schemaUri = resolver.getResolveMasks().get(schemaUri);
            }
            throw new NodeNotFoundException(qName, schemaUri);
        }
        return node;
    }

    private XSDNode searchThroughVocabulary(XSDNodeCache cache, QName name, XSDType type, Set<URI> searchedTrees) {
        String localName = name.getLocalName();
        String namespace = name.getNamespace();

        List<URI> locations = cache.getVocabulary(namespace); // schemas registered for the namespace
        for (URI loc : locations) {
            // The schema is marked searched even if the node is missing, so a later search in this
            // lookup skips it.
            if (!searchedTrees.contains(loc)) { // skip schemas already searched
                SchemaXSDNode schemaNode = cache.getSchemaXSDNode(loc); // load the schema
                XSDNode node = locateNode(schemaNode, localName, type); // find the node
                searchedTrees.add(loc); // record this schema as been searched
                if (node != null) {
                    return node; // done
                }
            }
        }
        return null;
    }

    private XSDNode searchCallStackTrees(XSDNodeCache cache, List<URI> stack, QName name, XSDType type, Set<URI> searchedTrees) {
        String localName = name.getLocalName();
        String namespace = name.getNamespace();
        for (URI loc : stack) {
            if (!searchedTrees.contains(loc)) { // skip schemas already searched
                SchemaXSDNode schemaNode = cache.getSchemaXSDNode(loc); // load the schema
                String tns = schemaNode.getTargetNamespace();
                // Only schemas whose target namespace equals the name's namespace are searched;
                // null equals null.
                if (ObjectUtils.equals(tns, namespace)) {
                    XSDNode node = locateNode(schemaNode, localName, type); // find the node
                    searchedTrees.add(loc); // record this schema as been searched
                    if (node != null) {
                        return node; // done
                    }
                }
            }
        }
        return null;
    }

    /**
     * Locate xsd node from searching document tree given local name, children's type and
     * xsd tree. For the type TYPE, either a simpleType or a complexType can be returned.
     * For all other types of node, only a node of exactly the given type is returned.
     */
    private XSDNode locateNode(SchemaXSDNode treeRoot, String localName, XSDType type) {
        List<XSDNode> childrenOfType = new ArrayList<XSDNode>();

        // TYPE matches both simple and complex types, so a same-named simple type is found before
        // a complex type.
        if (type == XSDType.TYPE) {
            childrenOfType.addAll(treeRoot.getChildrenOfType(XSDType.SIMPLETYPE, XSDType.COMPLEXTYPE));
        } else {
            childrenOfType = treeRoot.getChildrenOfType(type);
        }

        for (XSDNode childOfType : childrenOfType) {
            String childNameValue = childOfType.getAttributeValue(XSDAttributeNames.NAME);
            if (localName.equals(childNameValue)) {
                return childOfType;
            }
        }
        return null;
    }

    /**
     * Find the corresponding namespace declaration in the xml document given prefix
     * checking each of the parent node's namespace declaration.
     */
    private String findNamespaceDeclaration(XMLNode currentNode, String prefix) {
        // The xml prefix is bound by the XML namespaces rule and needs no declaration.
        if (prefix.equals("xml")) {
            return "http://www.w3.org/XML/1998/namespace";
        }
        List<Namespace> namespaces = currentNode.getNamespaceDeclarations();
        String uri = "";
        for (Namespace ns : namespaces) {
            if (ns.getPrefix().equals(prefix)) {
                uri = ns.getUri();
                break;
            }
        }
        // An empty match climbs to ancestors; at the root the result stays "" when no binding is
        // found.
        if (uri.equals("") && !currentNode.isRoot()) {
            uri = findNamespaceDeclaration(currentNode.getParent(), prefix);
        }
        return uri;
    }

    /**
     * Get the node name considering the prefix mapping given the document path
     */
    private String getGlobalElementOutputName(final List<URI> stack, final XSDNode currentNode, QName attribute, boolean ignoreDefaultNamespace) {
        SchemaXSDNode currentRoot = (SchemaXSDNode) currentNode.getRoot();
        String tnsURI = currentRoot.getTargetNamespace();
        // Throws a NullPointerException when the attribute is absent, because indexOf is called on
        // the value.
        String ncnName = currentNode.getAttributeValue(attribute);
        // the SOAP encoded array type is returned unchanged
        if ("soapenc:arrayType".equals(ncnName)) {
            return ncnName;
        }
        int index = ncnName.indexOf(':');
        if (index != -1) {
            ncnName = ncnName.substring(index + 1);
        }
        // With no target namespace the raw attribute value, prefix included, is returned.
        if (tnsURI == null) {
            return currentNode.getAttributeValue(attribute);
        }
        // Picks the first stack schema whose target namespace matches, or which declares that
        // namespace; otherwise the node's own root is kept.
        for (URI uri : stack) {
            SchemaXSDNode root = cache.getSchemaXSDNode(uri);
            String rootTNS = root.getTargetNamespace();
            if ((null != rootTNS) && (rootTNS.equals(tnsURI))) {
                currentRoot = root;
                break;
            } else {
                // must also look for consistency against the namespace declaration
                boolean foundImportedNS = false;
                for (Namespace ns : root.getNamespaceDeclarations()) {
                    if (ns.getUri().equals(tnsURI)) {
                        currentRoot = root;
                        foundImportedNS = true;
                        break;
                    }
                }
                if (foundImportedNS) {
                    break;
                }
            }
        }
        for (Namespace ns : currentRoot.getNamespaceDeclarations()) {
            if (ns.getUri().equals(tnsURI)) {
                String prefix = ns.getPrefix();
                // When qualification is required, a default-namespace binding is skipped in favour
                // of a prefixed one, e.g. "Person" becomes "tns:Person".
                if (ignoreDefaultNamespace && prefix.equals("")) {
                    continue;
                }
                if (!prefix.equals("")) {
                    ncnName = prefix + ":" + ncnName;
                }
                break;
            }
        }
        return ncnName;
    }

    /**
     * Get the qualified element name
     */
    private QName getElementQName(XSDNode node) {
        if (node.hasAttribute(XSDAttributeNames.NAME)) {
            return getQName(XSDAttributeNames.NAME, node);
        } else if (node.hasAttribute(XSDAttributeNames.REF)) {
            return getQName(XSDAttributeNames.REF, node);
        }
        return null;
    }

    /**
     * Get the list of element's substitutions
     */
    private void populateSubstitutionGroupList(QName key, List<ElementXSDNode> list) {
        // A node already in the list is not expanded again, which stops cycles in substitution
        // groups.
        if (getSubstitutions().containsKey(key)) {
            List<ElementXSDNode> subList = getSubstitutions().get(key);
            for (ElementXSDNode element : subList) {
                if (!list.contains(element)) {
                    QName elementKey = getElementQName(element);
                    if (elementKey != null) {
                        list.add(element);
                        populateSubstitutionGroupList(elementKey, list);
                    }
                }
            }
        }
    }

    /**
     * Return a map of elements-(substituted elements) relationship, where the key is a
     * fully qualified element name and the value is a list of fully qualified elements
     * that substitute the key element.
     *
     * @return a map of all the substitution's relationships
     */
    private Map<QName, List<ElementXSDNode>> getSubstitutions() {
        if (substitutions == null) {
            substitutions = new HashMap<QName, List<ElementXSDNode>>();
            populateSubstitutions(substitutions);
        }
        return substitutions;
    }

    private Table<QName, XSDType, List<XSDNode>> getRedefinitions() {
        if (redefinitions == null) {
            redefinitions = HashBasedTable.create();
            populateRedefines();
        }
        return redefinitions;
    }

    protected void populateRedefines() {
        // Redefine chains are built from all schemas in cache order; afterwards, each global definition with
        // a matching name is appended after its redefines.
        for (SchemaXSDNode root : cache.getSchemaXSDNodes()) {
            List<XSDNode> redfineBlocks = root.getChildrenOfType(XSDType.REDEFINE);

            for (XSDNode redefineBlock : redfineBlocks) {
                // Each chain begins with the redefining nodes, so index 0 is the one getNode
                // returns.
                for (XSDNode redefine : redefineBlock.getChildrenOfType(XSDType.COMPLEXTYPE, XSDType.SIMPLETYPE, XSDType.GROUP, XSDType.ATTRIBUTEGROUP)) {
                    QName name = getQName(XSDAttributeNames.NAME, redefine);
                    XSDType type = redefine.getType();
                    List<XSDNode> redefines = redefinitions.get(name, type);
                    if (redefines == null) {
                        redefines = new ArrayList<XSDNode>();
                        redefinitions.put(name, type, redefines);
                    }
                    redefines.add(redefine);
                }
            }
        }

        for (SchemaXSDNode root : cache.getSchemaXSDNodes()) {
            for (XSDNode globalNode : root.getChildrenOfType(XSDType.COMPLEXTYPE, XSDType.SIMPLETYPE, XSDType.GROUP, XSDType.ATTRIBUTEGROUP)) {
                QName name = getQName(XSDAttributeNames.NAME, globalNode);
                XSDType type = globalNode.getType();
                // Plain global definitions are listed only when a redefine for that name and type
                // already exists.
                if (redefinitions.contains(name, type)) {
                    // only if we find that we have defined a redefine node
                    redefinitions.get(name, type).add(globalNode);
                }
            }
        }
    }

    @Override
    public List<XSDNode> getRedefineChain(QName baseQName, XSDType type) {
        // Returns null for a name and type that were never redefined.
        return getRedefinitions().get(baseQName, type);
    }

    private void populateSubstitutions(Map<QName, List<ElementXSDNode>> map) {
        List<SchemaXSDNode> roots = cache.getSchemaXSDNodes();
        for (SchemaXSDNode root : roots) {
            List<XSDNode> elements = root.getChildrenOfType(XSDType.ELEMENT);
            for (XSDNode element : elements) {
                // Only top-level elements with a substitutionGroup attribute are indexed, keyed by
                // the head's resolved QName.
                if (!element.hasAttribute(XSDAttributeNames.SUBSTITUTION_GROUP)) {
                    continue;
                }

                QName headQN = getQName(XSDAttributeNames.SUBSTITUTION_GROUP, element);
                if (map.containsKey(headQN)) {
                    map.get(headQN).add((ElementXSDNode) element);
                } else {
                    List<ElementXSDNode> list = new ArrayList<ElementXSDNode>();
                    list.add((ElementXSDNode) element);
                    map.put(headQN, list);
                }
            }
        }
    }

    public Map<QName, List<ComplexTypeXSDNode>> getComplexTypeDerivations() {
        if (complexTypeDerivations == null) {
            complexTypeDerivations = new HashMap<QName, List<ComplexTypeXSDNode>>();
            populateComplexTypeDerivations(complexTypeDerivations);
        }
        return complexTypeDerivations;
    }

    private void populateComplexTypeDerivations(QName key, List<? super ComplexTypeXSDNode> list) {
        List<ComplexTypeXSDNode> derivatives = getComplexTypeDerivations().get(key);
        if (derivatives == null) {
            return;
        }

        for (ComplexTypeXSDNode derivative : derivatives) {
            // The contains check prevents infinite recursion through cyclic derivations.
            if (!list.contains(derivative)) {
                QName elementKey = getElementQName(derivative);
                if (elementKey != null) {
                    list.add(derivative);
                    populateComplexTypeDerivations(elementKey, list);
                }
            }
        }
    }

    private void populateComplexTypeDerivations(Map<QName, List<ComplexTypeXSDNode>> map) {
        List<SchemaXSDNode> roots = cache.getSchemaXSDNodes();
        for (SchemaXSDNode root : roots) {
            List<XSDNode> complexTypes = root.getChildrenOfType(XSDType.COMPLEXTYPE);
            for (XSDNode complexType : complexTypes) {
                XSDNode cc = complexType.getChildOfType(XSDType.COMPLEXCONTENT);
                if (cc == null) {
                    continue;
                }
                XSDNode derivationChild = null;
                // search for the value inside complex content
                if (cc.hasChildOfType(XSDType.RESTRICTION)) {
                    derivationChild = cc.getChildOfType(XSDType.RESTRICTION);
                } else if (cc.hasChildOfType(XSDType.EXTENSION)) {
                    derivationChild = cc.getChildOfType(XSDType.EXTENSION);
                }

                if (derivationChild == null || !derivationChild.hasAttribute(XSDAttributeNames.BASE)) {
                    continue;
                }

                QName headQN = getQName(XSDAttributeNames.BASE, derivationChild);
                if (map.containsKey(headQN)) {
                    map.get(headQN).add((ComplexTypeXSDNode) complexType);
                } else {
                    List<ComplexTypeXSDNode> list = new ArrayList<ComplexTypeXSDNode>();
                    list.add((ComplexTypeXSDNode) complexType);
                    map.put(headQN, list);
                }
            }
        }
    }
}
