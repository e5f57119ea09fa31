/*
 * Builds a Schema model from a parsed XML Schema tree, which comes either from a stream or from a
 * URI loaded into XSDNodeCache. SchemaXSDNode.transform does the recursive work using the shared
 * XSDTransformerContext. After that, X_transform runs fixed passes in order: group renumbering,
 * namespace AssocDefs with the xsd.Element supertype, optional xmlns:xsi handling for roots, the
 * generic xml.Element definition, default scalars, a contentID property on each root, and the
 * target namespace. The class is also the context's XSDNodeLocator. It resolves QNames and output
 * names, finds global nodes by searching call-stack schemas and then the namespace vocabulary, and
 * lazily builds substitution-group and complex-type-derivation maps from every cached schema.
 * Caches, context, resolver and maps are created on first use.
 */
package com.talnoro.schema.xsd;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Definitions;
import com.talnoro.schema.Root;
import com.talnoro.schema.Scalars;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.xsd.xsdnode.ComplexTypeXSDNode;
import com.talnoro.schema.xsd.xsdnode.ElementXSDNode;
import com.talnoro.schema.xsd.xsdnode.SchemaXSDNode;
import com.talnoro.schema.xsd.xsdnode.XSDAttributeNames;
import com.talnoro.schema.xsd.xsdnode.XSDNode;
import com.talnoro.schema.xsd.xsdnode.XSDType;
import com.talnoro.schema.xsd.xsdparser.XSDParser;
import com.talnoro.utils.GHException;
import com.talnoro.xml.Namespace;
import com.talnoro.xml.QName;
import com.talnoro.xml.XMLNode;

import java.io.InputStream;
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
 * Transforms a regular (non-WSDL) XML Schema Document into the Schema
 * structure.
 */
public class XSDTransformer implements XSDNodeLocator {

	/**
	 * Set to true to use the pre-5253 code for processing
	 * groups/choices/sequences etc.
	 */
	public static final boolean USE_PRE_5253_CODE = true;

	/**
	 * Group value marking a group (xsd:group, xsd:choice etc.); each one
	 * encountered increments the global group count.
	 */
	public static final int GROUP_COUNT_INCREMENTOR = -3;

	/**
	 * Parsed schema trees keyed by location, created lazily by getXSDNodeCache; node lookups and
	 * both derivation maps read from it.
	 */
	private XSDNodeCache m_xsdNodeCache;
	private XSDTransformerContext m_transformerContext;
	private SchemaElementCache m_schemaElementCache;
	/**
	 * Maps a substitution head QName to the global elements that name it in substitutionGroup; it
	 * is filled from every cached schema on first use and then kept.
	 */
	private Map<QName, List<ElementXSDNode>> m_substitutionMap;
	/**
	 * Maps a base type QName to the global complex types whose complexContent restriction or
	 * extension names it as base; it is filled on first use and then kept.
	 */
	private Map<QName, List<ComplexTypeXSDNode>> m_complexTypeDerivationMap;
	private URIResolver m_uriResolver;
	/**
	 * Running group number written into AssocDefs by X_processGroupNumbers and reset to 0 for each
	 * top-level definition.
	 */
	private int m_globalCount = 0;
	/**
	 * Optional locator asked first by getNode and both getQName overloads; a null result from it
	 * falls through to this class's own lookup.
	 */
	private XSDNodeLocator m_externalLocator;
	/**
	 * Final, and passed to the node cache when the application schema is added; the no-argument
	 * constructor supplies one built with null.
	 */
	private final SchemaWarningHandler m_handler;

	/**
	 * Constructor for XSDTransformer.
	 */
	public XSDTransformer() {
		// Delegates with a handler created from null, so m_handler is never null on this path.
		this(new SchemaWarningHandler(null));
	}

	/**
	 * Constructor for XSDTransformer.
	 *
	 * @param handler
	 *            SchemaWarningHandler
	 */
	public XSDTransformer(SchemaWarningHandler handler) {
		m_handler = handler;
	}

	/**
	 * Get the cache of parsed SchemaXSDNodes.
	 * 
	 * @return XSDNodeCache
	 */
	public XSDNodeCache getXSDNodeCache() {
		// Lazily created once; every later call returns the same instance, which the locator
		// methods share.
		if(m_xsdNodeCache == null) {
			m_xsdNodeCache = new XSDNodeCache();
		}
		return m_xsdNodeCache;
	}

	/**
	 * Get the cache of transformed schema elements.
	 * 
	 * @return SchemaElementCache
	 */
	public SchemaElementCache getSchemaElementCache() {
		// Lazily created once; the context is built around this same cache, so both see the same
		// transformed elements.
		if(m_schemaElementCache == null) {
			m_schemaElementCache = new SchemaElementCache();
		}
		return m_schemaElementCache;
	}

	/**
	 * Get the transform context.
	 * 
	 * @return XSDTransformerContext
	 */
	public XSDTransformerContext getTransfromContext() {
		if(m_transformerContext == null) {
			// Passing this makes the transformer the context's XSDNodeLocator, so lookups made
			// during the transform come back to getNode and getQName here.
			m_transformerContext = new XSDTransformerContext(getSchemaElementCache(), this);
		}
		return m_transformerContext;
	}

	/**
	 * Transforms an XML Schema Document read from the stream into a Schema,
	 * post processing the roots.
	 *
	 * @param is
	 *            InputStream
	 * @return Schema
	 * @exception GHException
	 *                if the transform fails
	 */
	public Schema transform(InputStream is) throws GHException {
		// Unlike the URI overload, the parsed tree is neither added to XSDNodeCache nor pushed
		// onto the context call stack here.
		XSDParser parser = new XSDParser();
		parser.process(is);
		SchemaXSDNode treeRoot = parser.getSchema();

		// Root post processing is always enabled on this path.
		return X_transform(true, SchemaElementFactory.createSchema(), treeRoot);
	}

	public Schema transform(URI schemaLocation)  throws GHException {
		// Defaults postProcessRoots to true.
		return transform(schemaLocation, true);
	}

	/**
	 *
	 * @param schemaLocation URI, the absolute resolved URI of the schema
	 * location for example file:///C:/my/xsd/folder/myxsd.xsd
	 * @param postProcessRoots boolean, if false, the flag is passed to
	 * {@link #X_transform(boolean, Schema, SchemaXSDNode)} such that no
	 * nil post processing of the root definitions will be performed.
	 * @exception GHException
	 *                if the transform fails
	 */
	public Schema transform(URI schemaLocation, boolean postProcessRoots)
	throws GHException {

		//Prevent an NPE from bubbling up if empty schemaLocation is passed in.
		if(schemaLocation == null) {
			// A null location yields a null Schema rather than an exception.
			return null;
		}

		/**
		 * Make sure the XSDNodeCache contains the Application Schema.
		 * The Application Schema is that schema which is actually
		 * being converted to a schema model. The cache is used to
		 * resolve type references during transformation.
		 */
		getXSDNodeCache().addApplicationXSDURItoCache(schemaLocation, m_handler, null);

		// The call stack is the search order for getNode, and its last entry is treated as the
		// current schema; the location is also recorded as already transformed.
		getTransfromContext().getCallStack().add(schemaLocation);
		getTransfromContext().getTransformedSchemaList().add(schemaLocation);
		Schema schema = SchemaElementFactory.createSchema();
		// Reads back the tree the cache was just asked to hold.
		SchemaXSDNode treeRoot = getXSDNodeCache().getSchemaXSDNode(schemaLocation);

		if(m_handler != null) {
			// Reports the schema location as the current subtask.
			m_handler.subTask(schemaLocation.toString());
		}

		return X_transform(postProcessRoots, schema, treeRoot);

	}

	private Schema X_transform(boolean postProcessRoots, Schema schema, SchemaXSDNode treeRoot)
	throws  GHException {
		// The xsd.Element definition is added before the tree transform, and X_addNamespaceADs
		// later sets it as the supertype of element and complex type definitions.
		Definition xsdEleDef = X_createXSDElementDeclaration();
		schema.getDefinitionsChild().addChild(xsdEleDef);

		try {
			/**
			 * transform the passed in schema (which has already been found
			 * in the cache) and get all of the dependant schemas, or in
			 * other words, recursively transform all of this tree.
			 */
			treeRoot.transform(schema, getTransfromContext());
		} catch(RuntimeException rex) {
			// Unchecked failures during the tree transform are wrapped in GHException; a
			// GHException thrown by the transform passes through unchanged.
			throw new GHException(rex);
		}
		// The order matters: group numbers are rewritten only over the definitions present after
		// the transform, so xml.Element, which is added two steps later, and the xmlns:xsi
		// attribute added during X_addNamespaceADs keep the groups they were given.
		X_processGroupNumbers(schema);
		X_addNamespaceADs(schema, postProcessRoots, xsdEleDef);
		X_addDefaultXMLDefinition(schema);
		X_addDefaultScalars(schema);
		X_addDefaultXSDScalars(schema);

		// Mark every root as XML content.
		for(Root root : schema.getRootsChild().getChildrenRO()) {
			// Every root gets a contentID property with value xml, of kind xsdproperty.
			SchemaProperty property = new SchemaProperty("contentID", "xml", "xsdproperty");
			root.addProperty(property);
		}

		/**
		 * Set the target name space on the schema.
		 */
		schema.setTargetNamespace(treeRoot.getTargetNamespace());

		return schema;
	}

	/**
	 * Clears the transformers internal caches.
	 */
	public void clear() {
		// Only the node and element caches are cleared; the context, resolver, derivation maps and
		// group counter stay as they are.
		getXSDNodeCache().clear();
		getSchemaElementCache().clear();
	}

	/**
	 * Gets the definitions which are candidates for NIL attributes.
	 *
	 * @return List of Definitions
	 */
	public List<Definition> getNilDefinitionList() {
		// Returns the list held by the context; it is filled while the tree is transformed and is
		// read by root post processing.
		return getTransfromContext().getNilDefinitionList();
	}

	/**
	 * Get the uri resolver, if not set prior to call, a default instance will
	 * be returned. Ensures never null result.
	 *
	 * @return URIResolver
	 */
	public URIResolver getURIResolver() {
		if(m_uriResolver == null) {
			// Installed through the setter so the node cache and the context receive the same
			// default resolver.
			setURIResolver(new URIResolver());
		}
		return m_uriResolver;
	}

	/**
	 * Sets the URI resolver.
	 *
	 * @param uriResolver
	 *            URIResolver
	 */
	public void setURIResolver(URIResolver uriResolver) {
		// A null argument is ignored and the previous resolver stays in place.
		if(uriResolver != null) {
			m_uriResolver = uriResolver;
			getXSDNodeCache().setURIResolver(m_uriResolver);
			getTransfromContext().setURIResolver(m_uriResolver);
		}
	}

	/**
	 * Set the external XSDNodeLocator.
	 *
	 * @param externalLocator
	 *            XSDNodeLocator
	 */
	public void setExternalXSDNodeLocator(XSDNodeLocator externalLocator) {
		// Passing null turns off external lookup.
		m_externalLocator = externalLocator;
	}

	@Override
	public List<SchemaXSDNode> getSchemaXSDNodes() {
		return getXSDNodeCache().getSchemaXSDNodes();
	}

	@Override
	public SchemaXSDNode getSchemaXSDNode(URI schemaLocation) {
		return getXSDNodeCache().getSchemaXSDNode(schemaLocation);
	}

	@Override
	public XSDNode getNode(List<URI> stack, QName nameValue, XSDType type)
	throws NodeNotFoundException {

		// An external match wins; when it returns null, the local search follows.
		if (m_externalLocator != null) {
			XSDNode externallyResolvedNode = m_externalLocator.getNode(stack, nameValue, type);
			if (externallyResolvedNode != null) {
				return externallyResolvedNode;
			}
		}

		// An empty or null stack yields null, not NodeNotFoundException.
		if(stack == null || stack.size() == 0) {
			return null;
		}
		// The top of the stack is the current schema, and it must already be cached for any lookup
		// to proceed.
		URI url = stack.get(stack.size()-1);
		if(!getXSDNodeCache().isSchemaLocationCached(url)) {
			return null;
		}
		// A missing name or type also yields null; only the search in X_getNode can throw.
		if(nameValue == null || type == null) {
			return null;
		}
		// A fresh set per lookup ensures each schema tree is scanned at most once across both
		// search phases.
		return X_getNode(stack, nameValue, type, new HashSet<URI>());
	}

	@Override
	public QName getQName(QName attributeType, XSDNode currentNode) {
		// The null check comes before the external locator, so the external locator never receives
		// nulls.
		if(attributeType == null || currentNode == null) {
			return null;
		}

		if (m_externalLocator != null) {
			QName externallyResolvedQName = m_externalLocator.getQName(attributeType, currentNode);
			if (externallyResolvedQName != null) {
				return externallyResolvedQName;
			}
		}

		// Reads the raw attribute text, for example type="t:Item"; only the name attribute counts
		// as a declaring name.
		String value = currentNode.getAttributeValue(attributeType);
		boolean isNameAttribute = attributeType.equals(XSDAttributeNames.NAME);

		return getQName(value, currentNode, isNameAttribute);
	}

	@Override
	public QName getQName(String value, XSDNode currentNode, boolean isNameAttribute) {
		if(value == null || currentNode == null) {
			return null;
		}
		String prefix = null;
		String localPart = null;
		// The value is split at the first colon: "t:Item" gives prefix "t" and local part "Item",
		// and "Item" gives prefix "" and local part "Item".
		int index = value.indexOf(':');
		if(index != -1) {
			prefix = value.substring(0, index);
			localPart = value.substring(index+1);
		} else {
			prefix = "";
			localPart = value;
		}
		String namespace = null;
		// A declaring name attribute takes the target namespace when its node is global, or when a
		// local node's form (its own, else the schema default) is anything other than absent or
		// "unqualified". Otherwise the namespace stays null. References resolve their prefix by
		// scope and fall back to the target namespace.
		if(isNameAttribute) {
			// Global declarations always take the schema's target namespace.
			if(currentNode.isGlobal()) {
				namespace = ((SchemaXSDNode)currentNode.getRoot()).getTargetNamespace();
			} else {
				// A node's own form attribute takes precedence; otherwise the schema's
				// elementFormDefault or attributeFormDefault applies, according to the node type.
				String form = currentNode.hasAttribute(XSDAttributeNames.FORM) ? currentNode.getAttributeValue(XSDAttributeNames.FORM) : null;
				SchemaXSDNode root = (SchemaXSDNode)currentNode.getRoot();
				if(form == null && currentNode.getType() == XSDType.ELEMENT) {
					form = root.getAttributeValue(XSDAttributeNames.ELEMENT_FORM_DEFAULT);
				} else if(form == null && currentNode.getType() == XSDType.ATTRIBUTE) {
					form = root.getAttributeValue(XSDAttributeNames.ATTRIBUTE_FORM_DEFAULT);
				}
				// For example, form="qualified" gives the target namespace, while an absent form
				// with no schema default leaves the namespace null.
				if(!(form == null || form.equals("unqualified"))) {
					namespace = ((SchemaXSDNode)currentNode.getRoot()).getTargetNamespace();
				}
			}
		} else {
			namespace = X_findNamespaceDeclaration(currentNode, prefix);
			// A prefix with no declaration, or an unprefixed reference with no default namespace,
			// resolves into the target namespace.
			if(namespace == null || namespace.equals("")) {
				namespace = ((SchemaXSDNode)currentNode.getRoot()).getTargetNamespace();
			}
		}
		return new QName(namespace, localPart);
	}

	@Override
	public String getOutputName(List<URI> stack, XSDNode currentNode) {

		// Either argument being null yields null.
		if(stack == null || currentNode == null) {
			return null;
		}
		// Global declarations always take the prefixed name computed from the name attribute.
		if(currentNode.isGlobal()) {
			return X_getGlobalElementOutputName(stack, currentNode, XSDAttributeNames.NAME);
		}
		String form = null;
		SchemaXSDNode root;
		// Uses the same form precedence as getQName: the node's own form first, then the schema
		// default for its type.
		if (currentNode.hasAttribute(XSDAttributeNames.FORM)) {
			form = currentNode.getAttributeValue(XSDAttributeNames.FORM);
		} else {
			root = (SchemaXSDNode) currentNode.getRoot();
			if(currentNode.getType() == XSDType.ELEMENT) {
				form = root.getAttributeValue(XSDAttributeNames.ELEMENT_FORM_DEFAULT);
			} else if(currentNode.getType() == XSDType.ATTRIBUTE) {
				form = root.getAttributeValue(XSDAttributeNames.ATTRIBUTE_FORM_DEFAULT);
			}
		}
		// For unqualified nodes, a local name="item" is returned as "item", while a ref is
		// resolved to its prefixed global name.
		if(form == null || form.equals("unqualified")) {
			if (currentNode.hasAttribute(XSDAttributeNames.NAME)) {
				return currentNode.getAttributeValue(XSDAttributeNames.NAME);
			}
			else if (currentNode.hasAttribute(XSDAttributeNames.REF)) {
				return X_getGlobalElementOutputName(stack, currentNode, XSDAttributeNames.REF);
			} else {
				return null;
			}
		} else if(form.equals("qualified")) {
			if(currentNode.hasAttribute(XSDAttributeNames.REF)) {
				return X_getGlobalElementOutputName(stack, currentNode, XSDAttributeNames.REF);
			} else {
				return X_getGlobalElementOutputName(stack, currentNode, XSDAttributeNames.NAME);
			}
		} else {
			// Any form value other than the two recognised ones yields null.
			return null;
		}
	}

	@Override
	public List<ElementXSDNode> getSubstitutionGroupList(ElementXSDNode node) {
		// The key comes from the name attribute, or from ref when there is no name.
		QName key = X_getElementQName(node);
		if(key == null) {
			return null;
		}
		List<ElementXSDNode> list = null;
		// Only an element that some other element names as its substitution head gets a list;
		// otherwise the result is null, not an empty list.
		if(X_getSubstitutionMap().containsKey(key)) {
			list = new ArrayList<ElementXSDNode>();
			// The head goes first, then members are added transitively, and abstract entries are
			// removed last, including the head itself. For example, abstract A with member B,
			// where B has member C, gives [B, C].
			list.add(node);
			X_populateSubstitutionGroupList(key, list);
			X_removeAbstract(list);
		}
		return list;
	}

	@Override
	public List<ComplexTypeXSDNode> getComplexTypeDerivationList(ComplexTypeXSDNode node) {
		// The key is resolved in the same way as for elements, from name or else ref.
		QName key = X_getElementQName(node);
		if(key == null) {
			return null;
		}
		// A type that no complex type derives from yields null.
		if(X_getComplexTypeDerivationMap().containsKey(key)) {
			List<ComplexTypeXSDNode> list = new ArrayList<ComplexTypeXSDNode>();
			// The node is listed first, followed by its transitive derivatives, and abstract ones
			// are then removed.
			list.add(node);
			X_populateComplexTypeDerivationList(key, list);
			X_removeAbstract(list);
			return list;
		}
		return null;
	}


	@Override
	public ComplexTypeXSDNode getBaseTypeOfDerivationType(ComplexTypeXSDNode node) {
		// Scans every base entry, resolves the base QName through the context call stack, and
		// returns the first base whose derivative list contains the node.
		Map<QName, List<ComplexTypeXSDNode>> derivationMap = X_getComplexTypeDerivationMap();
		Iterator<Map.Entry<QName, List<ComplexTypeXSDNode>>> iterator = derivationMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<QName, List<ComplexTypeXSDNode>> entry = iterator.next();
			QName name = entry.getKey();
			try {
				// Depends on the call stack filled by transform(URI); on an empty stack getNode
				// returns null and the entry is skipped.
				ComplexTypeXSDNode ct = (ComplexTypeXSDNode)getNode(getTransfromContext().getCallStack(), name, XSDType.COMPLEXTYPE);
				if(ct == null) {
					continue;
				}
				List<ComplexTypeXSDNode> list = entry.getValue();
				if(!list.contains(node)) {
					continue;
				}
				return ct;
			} catch(NodeNotFoundException e) {
				// A base that cannot be located is tagged with the node's name, and the loop moves
				// on to the next entry.
				e.setCallingQName(node.getAttributeValue(XSDAttributeNames.NAME));
			}
		}
		return null;
	}

	private XSDNode X_getNode(List<URI> stack, QName qName, XSDType type, Set<URI> searchedTrees)
			throws NodeNotFoundException {
		XSDNode node = null;

		XSDNodeCache cache = getXSDNodeCache();
		// Schemas on the call stack whose target namespace matches are searched first; the
		// vocabulary for the namespace is searched second, and both share the searched set.
		node = X_searchCallStackTrees(cache, stack, qName, type, searchedTrees);

		if (node == null) {
			node = X_searchThroughVocabulary(cache, qName, type, searchedTrees);
		}

		if (node == null) {
			// The failure names the current schema location, or its resolve mask when the resolver
			// holds one for it.
			URI uri = stack.get(stack.size() - 1);

			// Reads the field directly, so no default resolver is created at this point.
			if (m_uriResolver != null && m_uriResolver.getResolveMasks().containsKey(uri)) {
				uri = (URI) m_uriResolver.getResolveMasks().get(uri);
			}
			throw new NodeNotFoundException(qName, uri);
		} else {
			return node;
		}
	}

	private XSDNode X_searchThroughVocabulary(XSDNodeCache cache, QName qName, XSDType type, Set<URI> searchedTrees) {
		XSDNode node = null;
		String localName = qName.getLocalName();
		String namespace = qName.getNamespace();
		// The vocabulary lists the cached schema locations registered for the QName's namespace.
		List<URI> locations = cache.getVocabulary(namespace);

		for (URI loc : locations) {
			// Trees already scanned are skipped, and each tree is marked as searched only after it
			// has been scanned.
			if (searchedTrees.contains(loc)) {
				continue;
			}

			SchemaXSDNode schemaNode = cache.getSchemaXSDNode(loc);
			node = X_locateNode(schemaNode, localName, type);
			searchedTrees.add(loc);

			if (node != null) {
				break;
			}
		}

		return node;
	}

	private XSDNode X_searchCallStackTrees(XSDNodeCache cache, List<URI> stack, QName qName, XSDType type,
			Set<URI> searchedTrees) {
		XSDNode node = null;
		String localName = qName.getLocalName();
		String namespace = qName.getNamespace();
		// Walks the stack from the first pushed schema up to the current one.
		for (URI loc : stack) {
			if (searchedTrees.contains(loc)) {
				continue;
			}

			SchemaXSDNode schemaNode = cache.getSchemaXSDNode(loc);
			String tns = schemaNode.getTargetNamespace();
			// ObjectUtils.equals is null-safe, so a schema with no target namespace matches only a
			// null namespace.
			if (!ObjectUtils.equals(tns, namespace)) {
				continue;
			}

			node = X_locateNode(schemaNode, localName, type);
			searchedTrees.add(loc);
			if (node != null) {
				break;
			}
		}

		return node;
	}

	private XSDNode X_locateNode(SchemaXSDNode treeRoot, String localName, XSDType type) {
		XSDNode node = null;

		List<XSDNode> childrenOfType = new ArrayList<XSDNode>();
		// TYPE matches simple or complex types; simple types come first, so a simple type wins
		// when both share a name.
		if(type == XSDType.TYPE) {
			childrenOfType = treeRoot.getChildrenOfType(XSDType.SIMPLETYPE);
			childrenOfType.addAll(treeRoot.getChildrenOfType(XSDType.COMPLEXTYPE));
		} else {
			childrenOfType = treeRoot.getChildrenOfType(type);
		}

		for (XSDNode childOfType : childrenOfType) {
			String childNameValue = childOfType.getAttributeValue(XSDAttributeNames.NAME);
			// Only direct children of the schema root are compared, so only global declarations
			// are found, and the first name match is returned.
			if(localName.equals(childNameValue)) {
				node = childOfType;
				break;
			}
		}

		return node;
	}

	private String X_findNamespaceDeclaration(XMLNode currentNode, String prefix) {
		// The xml prefix is bound to the fixed XML namespace without needing a declaration.
		if(prefix.equals("xml")) {
			return "http://www.w3.org/XML/1998/namespace";
		}
		List<Namespace> namespaces = currentNode.getNamespaceDeclarations();
		// An empty string means not found; the default namespace is matched by the prefix "".
		String uri = "";
		for(Namespace ns : namespaces) {
			if(ns.getPrefix().equals(prefix)) {
				uri = ns.getUri();
				break;
			}
		}
		// The search walks up through the parents, and "" is returned if no ancestor declares the
		// prefix.
		if(uri.equals("") && !currentNode.isRoot()) {
			uri = X_findNamespaceDeclaration(currentNode.getParent(), prefix);
		}
		return uri;
	}

	private String X_getGlobalElementOutputName(List<URI> treeStack, XSDNode currentNode, QName attribute) {
		SchemaXSDNode currentRoot = (SchemaXSDNode)currentNode.getRoot();
		String tnsURI = currentRoot.getTargetNamespace();
		String ncnName = currentNode.getAttributeValue(attribute);

		// This exact value is returned unchanged, with its prefix.
		if("soapenc:arrayType".equals(ncnName)) {
			return ncnName;
		}
		// Any prefix is stripped, so "t:item" becomes "item".
		int index = ncnName.indexOf(':');
		if(index != -1) {
			ncnName = ncnName.substring(index+1);
		}
		// Without a target namespace, the raw attribute value is returned, including any prefix.
		if(tnsURI == null) {
			return currentNode.getAttributeValue(attribute);
		}
		// Chooses the first stack schema whose target namespace equals this one, or that declares
		// a namespace with this URI; otherwise the node's own root is kept.
		for(URI uri : treeStack) {
			SchemaXSDNode root = getXSDNodeCache().getSchemaXSDNode(uri);
			String rootTNS = root.getTargetNamespace();
			if(rootTNS != null && rootTNS.equals(tnsURI)) {
				currentRoot = root;
				break;
			} else {
				boolean foundImportedNS = false;
				for(Namespace ns : root.getNamespaceDeclarations()) {
					if(ns.getUri().equals(tnsURI)) {
						currentRoot = root;
						foundImportedNS = true;
						break;
					}
				}
				if(foundImportedNS) {
					break;
				}
			}
		}
		// Uses the prefix the chosen root declares for the target namespace; a default-namespace
		// declaration leaves the name bare, and xmlns:t gives "t:item".
		for(Namespace ns : currentRoot.getNamespaceDeclarations()) {
			if(ns.getUri().equals(tnsURI)) {
				String prefix = ns.getPrefix();
				if(!prefix.equals("")) {
					ncnName = prefix + ":" + ncnName;
				}
				break;
			}
		}

		return ncnName;
	}

	private Map<QName, List<ElementXSDNode>> X_getSubstitutionMap() {
		// Built once from the schemas cached at the time of the first call.
		if(m_substitutionMap == null) {
			m_substitutionMap = new HashMap<QName, List<ElementXSDNode>>();
			X_populateSubstitutionMap(m_substitutionMap);
		}
		return m_substitutionMap;
	}

	/**
	 * Depth-first walk; the contains check stops cycles and duplicates, and members without name
	 * or ref are not added or followed.
	 */
	private void X_populateSubstitutionGroupList(QName key, List<ElementXSDNode> list) {
		if(X_getSubstitutionMap().containsKey(key)) {
			List<ElementXSDNode> subList = X_getSubstitutionMap().get(key);
			for(ElementXSDNode element : subList) {
				if(!list.contains(element)) {
					QName elementKey = X_getElementQName(element);
					if(elementKey != null) {
						list.add(element);
						X_populateSubstitutionGroupList(elementKey, list);
					}
				}
			}
		}
		return;
	}

	/**
	 * Name takes precedence over ref; both are resolved through the context's locator, which may
	 * be this transformer.
	 */
	private QName X_getElementQName(XSDNode node) {
		if(node.hasAttribute(XSDAttributeNames.NAME)) {
			return getTransfromContext().getXsdNodeLocator().getQName(XSDAttributeNames.NAME, node);
		} else if(node.hasAttribute(XSDAttributeNames.REF)) {
			return getTransfromContext().getXsdNodeLocator().getQName(XSDAttributeNames.REF, node);
		}
		return null;
	}

	/**
	 * Only global elements carrying substitutionGroup are recorded, keyed by the resolved head
	 * QName.
	 */
	private void X_populateSubstitutionMap(Map<QName, List<ElementXSDNode>> map) {
		List<SchemaXSDNode> roots = getXSDNodeCache().getSchemaXSDNodes();
		for(SchemaXSDNode root : roots) {
			List<XSDNode> elements = root.getChildrenOfType(XSDType.ELEMENT);
			for(XSDNode element : elements) {
				if(element.hasAttribute(XSDAttributeNames.SUBSTITUTION_GROUP)) {

					QName headQN = getTransfromContext().getXsdNodeLocator().getQName(XSDAttributeNames.SUBSTITUTION_GROUP, element);
					if(map.containsKey(headQN)) {
						map.get(headQN).add((ElementXSDNode)element);
					} else {
						List<ElementXSDNode> list = new ArrayList<ElementXSDNode>();
						list.add((ElementXSDNode)element);
						map.put(headQN, list);
					}

				}
			}
		}
	}

	/**
	 * Removes entries in place through the iterator, so callers see the shortened list.
	 */
	private void X_removeAbstract(List<? extends XSDNode> list) {
		Iterator<? extends XSDNode> i = list.iterator();
		while(i.hasNext()) {
			XSDNode node = i.next();
			if(node.isAbstract()) {
				i.remove();
			}
		}
	}

	/**
	 * Performs the same cycle-safe, depth-first walk as the substitution list.
	 */
	private void X_populateComplexTypeDerivationList(QName key, List<? super ComplexTypeXSDNode> list) {
		List<ComplexTypeXSDNode> derivatives = X_getComplexTypeDerivationMap().get(key);
		if(derivatives == null) {
			return;
		}
		for(ComplexTypeXSDNode derivative : derivatives) {
			if(!list.contains(derivative)) {
				QName elementKey = X_getElementQName(derivative);
				if(elementKey != null) {
					list.add(derivative);
					X_populateComplexTypeDerivationList(elementKey, list);
				}
			}
		}
		return;
	}

	private Map<QName, List<ComplexTypeXSDNode>> X_getComplexTypeDerivationMap() {
		if(m_complexTypeDerivationMap == null) {
			m_complexTypeDerivationMap = new HashMap<QName, List<ComplexTypeXSDNode>>();
			X_populateComplexTypeDerivationMap(m_complexTypeDerivationMap);
		}
		return m_complexTypeDerivationMap;
	}

	/**
	 * Only complexContent is considered: restriction is checked before extension, and types
	 * without a base attribute are not recorded.
	 */
	private void X_populateComplexTypeDerivationMap(Map<QName, List<ComplexTypeXSDNode>> map) {
		List<SchemaXSDNode> roots = getXSDNodeCache().getSchemaXSDNodes();
		for(SchemaXSDNode root : roots) {
			List<XSDNode> complexTypes = root.getChildrenOfType(XSDType.COMPLEXTYPE);
			for(XSDNode complexType : complexTypes) {
				if(complexType.hasChildOfType(XSDType.COMPLEXCONTENT)) {
					XSDNode cc = complexType.getChildOfType(XSDType.COMPLEXCONTENT);
					XSDNode derivationChild = null;
					if(cc.hasChildOfType(XSDType.RESTRICTION)) {
						derivationChild = cc.getChildOfType(XSDType.RESTRICTION);
					} else if(cc.hasChildOfType(XSDType.EXTENSION)) {
						derivationChild = cc.getChildOfType(XSDType.EXTENSION);
					}
					if(derivationChild != null && derivationChild.hasAttribute(XSDAttributeNames.BASE)) {
						QName headQN = getTransfromContext().getXsdNodeLocator().getQName(XSDAttributeNames.BASE, derivationChild);
						if(map.containsKey(headQN)) {
							map.get(headQN).add((ComplexTypeXSDNode)complexType);
						} else {
							List<ComplexTypeXSDNode> list = new ArrayList<ComplexTypeXSDNode>();
							list.add((ComplexTypeXSDNode)complexType);
							map.put(headQN, list);
						}
					}
				}
			}
		}
	}

	/**
	 * The counter restarts at 0 for each top-level definition, so group numbers are local to each
	 * definition tree.
	 */
	private void X_processGroupNumbers(Schema schema) {
		Iterator<Definition> i = schema.getDefinitionsChild().getChildrenRO().iterator();
		while(i.hasNext()) {
			X_setGlobalGroupCount(0);
			X_processGroupNumbers(i.next());
		}
	}

	private int X_getGlobalGroupCount() {
		return m_globalCount;
	}

	private void X_setGlobalGroupCount(int count) {
		m_globalCount = count;
	}

	/**
	 * Definitions iterate all their children, while AssocDefs iterate their AssocDef children;
	 * recursion happens only when a node has any children.
	 */
	private void X_processGroupNumbers(SchemaElement se) {
		if(se instanceof Definition) {
			Definition def = (Definition)se;
			Iterator<AssocDef> adIt = def.getChildrenRO().iterator();
			while(adIt.hasNext()) {
				AssocDef ad = adIt.next();
				int group = ad.getGroup();
				// Each -3 marker increments the counter before it is assigned; groups 0 and -2 are
				// left unchanged, and any other value takes the current count. For example, [-3,
				// -1, -3, 0] becomes [1, 1, 2, 0].
				if(group == XSDTransformer.GROUP_COUNT_INCREMENTOR) {
					X_setGlobalGroupCount(X_getGlobalGroupCount()+1);
				}
				// -2 is the group processNilDef gives the xmlns:xsi attribute.
				if(group != 0 && group != -2) {
					ad.setGroup(X_getGlobalGroupCount());
				}
				if(ad.getChildrenRO().size() == 0) {
					continue;
				} else {
					X_processGroupNumbers(ad);
				}
			}
		} else {
			AssocDef parentAD = (AssocDef)se;
			Iterator<AssocDef> adIt = parentAD.getAssocDefChildrenRO().iterator();
			while(adIt.hasNext()) {
				AssocDef ad = adIt.next();
				int group = ad.getGroup();
				if(group == XSDTransformer.GROUP_COUNT_INCREMENTOR) {
					X_setGlobalGroupCount(X_getGlobalGroupCount()+1);
				}
				if(group != 0 && group != -2) {
					ad.setGroup(X_getGlobalGroupCount());
				}
				if(ad.getChildrenRO().size() == 0) {
					continue;
				} else {
					X_processGroupNumbers(ad);
				}
			}
		}
	}

	private void X_addNamespaceADs(Schema schema, boolean postProcessRoots, Definition xsdEleDef) {
		Definitions definitions = schema.getDefinitionsChild();

		// Root IDs are collected so the matching definitions can be found during the same loop.
		List<String> rootIDs = new ArrayList<String>();
		List<Definition> rootDefinitions = new ArrayList<Definition>();
		for(Root root : schema.getRootsChild().getChildrenRO()) {
			rootIDs.add(root.getID());
		}

		Iterator<Definition> i = definitions.getChildrenRO().iterator();
		while(i.hasNext()) {
			Definition def = i.next();

			if(rootIDs.contains(def.getID())) {
				rootDefinitions.add(def);
			}

			// The context's map links a definition to its XSD node; only element and complexType
			// nodes get namespace AssocDefs and the xsd.Element supertype.
			XSDNode node = (XSDNode)getTransfromContext().getNSDefinitionMap().get(def);
			if(node != null) {
				if(node.getType() == XSDType.ELEMENT) {
					((ElementXSDNode)node).addNamespaceAD(def, getTransfromContext().getXsdNodeLocator());
					def.setSuperType(xsdEleDef);
				} else if(node.getType() == XSDType.COMPLEXTYPE) {
					((ComplexTypeXSDNode)node).addNamespaceAD(def, getTransfromContext().getXsdNodeLocator());
					def.setSuperType(xsdEleDef);
				}
			}
		}

		// Root post processing runs only when requested, and only on definitions whose ID matches
		// a root.
		if(postProcessRoots) {
			List<Definition> nilDefs = getTransfromContext().getNilDefinitionList();
			for(Definition rootDef : rootDefinitions) {
				processNilDef(rootDef, definitions, nilDefs);
			}
		}
	}

	private void X_addDefaultXMLDefinition(Schema schema) {
		Definition xmlEleDef = SchemaElementFactory.createDefinition();
		// A generic definition whose six optional AssocDefs, each with minimum 0 and maximum -1,
		// cover attributes, child elements, text, CDATA, comments and processing instructions.
		xmlEleDef.setID("xml.Element");
		xmlEleDef.setMinChild(0);
		xmlEleDef.setMaxChild(-1);
		xmlEleDef.setMetaInfo("xml.Element");

		AssocDef attributeAD = SchemaElementFactory.createAssocDef(null);
		AssocDef elementAD = SchemaElementFactory.createAssocDef(null);
		AssocDef textAD = SchemaElementFactory.createAssocDef(null);
		AssocDef cdataAD = SchemaElementFactory.createAssocDef(null);
		AssocDef commentAD = SchemaElementFactory.createAssocDef(null);
		AssocDef processInstructionAD = SchemaElementFactory.createAssocDef(null);

		// Attributes and processing instructions require non-empty names, while text, CDATA and
		// comments have their name fixed to empty.
		attributeAD.setID("#String");
		attributeAD.setIDFixed(true);
		attributeAD.setMetaInfo("xml.Attribute");
		attributeAD.setMinOccurs(0);
		attributeAD.setMaxOccurs(-1);
		attributeAD.setGroup(0);
		attributeAD.setNoEmptyNames(true);

		// The element AssocDef refers to xml.Element itself, so nesting repeats through the same
		// definition.
		elementAD.setID("xml.Element");
		elementAD.setIDFixed(true);
		elementAD.setMinOccurs(0);
		elementAD.setMaxOccurs(-1);
		elementAD.setNoEmptyNames(true);

		textAD.setID("#String");
		textAD.setIDFixed(true);
		textAD.setMetaInfo("xml.Text");
		textAD.setMinOccurs(0);
		textAD.setMaxOccurs(-1);
		textAD.setName("");
		textAD.setNameFixed(true);

		cdataAD.setID("#String");
		cdataAD.setIDFixed(true);
		cdataAD.setMetaInfo("xml.CData");
		cdataAD.setMinOccurs(0);
		cdataAD.setMaxOccurs(-1);
		cdataAD.setName("");
		cdataAD.setNameFixed(true);

		commentAD.setID("#String");
		commentAD.setIDFixed(true);
		commentAD.setMetaInfo("xml.Comment");
		commentAD.setMinOccurs(0);
		commentAD.setMaxOccurs(-1);
		commentAD.setName("");
		commentAD.setNameFixed(true);

		processInstructionAD.setID("#String");
		processInstructionAD.setIDFixed(true);
		processInstructionAD.setMetaInfo("xml.Processing Instruction");
		processInstructionAD.setMinOccurs(0);
		processInstructionAD.setMaxOccurs(-1);
		processInstructionAD.setNoEmptyNames(true);

		xmlEleDef.addChild(attributeAD);
		xmlEleDef.addChild(elementAD);
		xmlEleDef.addChild(textAD);
		xmlEleDef.addChild(cdataAD);
		xmlEleDef.addChild(commentAD);
		xmlEleDef.addChild(processInstructionAD);

		schema.getDefinitionsChild().addChild(xmlEleDef);
	}

	/**
	 * Called once for each X_transform; it adds a single fixed, empty-named comment AssocDef.
	 */
	public Definition X_createXSDElementDeclaration() {
		Definition xsdEleDef = SchemaElementFactory.createDefinition();
		xsdEleDef.setID("xsd.Element");
		xsdEleDef.setMinChild(0);
		xsdEleDef.setMaxChild(-1);
		xsdEleDef.setMetaInfo("xsd.Element");

		AssocDef commentAD = SchemaElementFactory.createAssocDef(null);

		commentAD.setID("#String");
		commentAD.setIDFixed(true);
		commentAD.setMetaInfo("xml.Comment");
		commentAD.setMinOccurs(0);
		commentAD.setMaxOccurs(-1);
		commentAD.setName("");
		commentAD.setNameFixed(true);

		xsdEleDef.addChild(commentAD);
		return xsdEleDef;
	}

	private void X_addDefaultScalars(Schema schema) {
		Scalars scalars = schema.getScalarsChild();
		// Each scalar uses the same string for both of its arguments.
		scalars.addChild(SchemaElementFactory.createScalar("#String", "#String"));
		scalars.addChild(SchemaElementFactory.createScalar("#Byte", "#Byte"));
		scalars.addChild(SchemaElementFactory.createScalar("#Short", "#Short"));
		scalars.addChild(SchemaElementFactory.createScalar("#Integer", "#Integer"));
		scalars.addChild(SchemaElementFactory.createScalar("#Long", "#Long"));
		scalars.addChild(SchemaElementFactory.createScalar("#Float", "#Float"));
		scalars.addChild(SchemaElementFactory.createScalar("#Double", "#Double"));
		scalars.addChild(SchemaElementFactory.createScalar("#ByteArray", "#ByteArray"));
		scalars.addChild(SchemaElementFactory.createScalar("#Boolean", "#Boolean"));
		scalars.addChild(SchemaElementFactory.createScalar("#Date-Time", "#Date-Time"));
		scalars.addChild(SchemaElementFactory.createScalar("#Date", "#Date"));
		scalars.addChild(SchemaElementFactory.createScalar("#Time", "#Time"));
		scalars.addChild(SchemaElementFactory.createScalar("#Binary", "#Binary"));
	}

	private void X_addDefaultXSDScalars(Schema schema) {
		Scalars scalars = schema.getScalarsChild();

		scalars.addChild(SchemaElementFactory.createScalar("#NonNegativeInteger", "#NonNegativeInteger"));
		scalars.addChild(SchemaElementFactory.createScalar("#NonPositiveInteger", "#NonPositiveInteger"));
		scalars.addChild(SchemaElementFactory.createScalar("#PositiveInteger", "#PositiveInteger"));
		scalars.addChild(SchemaElementFactory.createScalar("#NegativeInteger", "#NegativeInteger"));
		scalars.addChild(SchemaElementFactory.createScalar("#UnsignedLong", "#UnsignedLong"));
		scalars.addChild(SchemaElementFactory.createScalar("#UnsignedInt", "#UnsignedInt"));
		scalars.addChild(SchemaElementFactory.createScalar("#UnsignedShort", "#UnsignedShort"));
		scalars.addChild(SchemaElementFactory.createScalar("#UnsignedByte", "#UnsignedByte"));
	}

	/**
	 * Adds the xmlns:xsi attribute to a root when the root is itself a nil candidate or reaches
	 * one through its AssocDefs.
	 */
	public static void processNilDef(Definition rootDef, Definitions definitions,
			List<Definition> nilDefs) {

		boolean addNil = false;

		if(nilDefs.contains(rootDef)) {
			addNil = true;
		} else {
			// The searched set is fresh for each root, so work done for one root is not reused for
			// the next.
			addNil = X_recurseLookForNil(rootDef.getChildrenRO(), definitions, nilDefs, 0, new HashSet<Definition>());
		}

		if(addNil) {
			// An existing child with that name prevents a duplicate.
			if(rootDef.getChildByName("xmlns:xsi") == null) {
				AssocDef xsinsAD = SchemaElementFactory.createAssocDef(null);

				xsinsAD.setID("#String");
				xsinsAD.setIDFixed(true);
				xsinsAD.setNoEmptyNames(true);
				xsinsAD.setMetaInfo("xml.Attribute");
				// Group -2 leaves this attribute untouched by group renumbering.
				xsinsAD.setGroup(-2);
				xsinsAD.setValueFixed(true);
				// The value is fixed to the XML Schema instance namespace.
				xsinsAD.setValue("http://www.w3.org/2001/XMLSchema-instance");
				xsinsAD.setNameFixed(true);
				xsinsAD.setName("xmlns:xsi");

				rootDef.addChild(xsinsAD);
			}
		}
	}

	/**
	 * Stops at depth 100 so that self-referencing definitions cannot recurse without end. An
	 * AssocDef with inline children has that nested branch searched; when it finds no nil
	 * reference, later siblings are looked at. Each referenced definition is searched once. IDs
	 * starting with "#" are scalars and are skipped.
	 */
	private static boolean X_recurseLookForNil(List<AssocDef> assocDefs,
			Definitions definitions, List<Definition> nilDefs, int depth, Set<Definition> searched) {
		// Depth is counted per nested call, so the cap limits chains of inline and referenced
		// definitions together.
		if(depth == 100) {
			return false;
		}
		Iterator<AssocDef> i = assocDefs.iterator();
		while(i.hasNext()) {
			AssocDef ad = i.next();
			String adID = ad.getID();
			// Inline AssocDefs without an ID are searched through their nested children.
			if(adID == null && ad.getChildrenRO().size() != 0) {
				if(X_recurseLookForNil(ad.getAssocDefChildrenRO(), definitions, nilDefs, depth+1, searched)) {
					return true;
				}
				continue;
			}
			if(adID == null) {
				continue;
			}
			// Scalar references cannot lead to a nil definition.
			if(adID.startsWith("#")) {
				continue;
			} else {
				if(!ad.getChildrenRO().isEmpty()) {
					if(X_recurseLookForNil(ad.getAssocDefChildrenRO(), definitions, nilDefs, depth+1, searched)) {
						return true;
					}
					continue;
				}

				// The referenced definition is matched directly first, then searched once unless
				// it is xml.Element.
				Definition def = ad.getReferencedDefinition();
				if(def != null) {
					if(nilDefs.contains(def)) {
						return true;
					}
					//guard against recursion
					if(!def.getID().equals("xml.Element") && searched.add(def)
							&& X_recurseLookForNil(def.getChildrenRO(), definitions, nilDefs, depth+1, searched)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
