/*
 * Converts an XSD schema, given either as a parsed DOM document or as a URI, into a Schema model.
 * The public transform methods prepare the per-instance node cache and transformer context. The
 * private transform then adds the shared "xsd.Element" definition and lets the root SchemaXSDNode
 * build the definitions. After that it runs fixed post-passes: group renumbering, namespace
 * attribute placement with optional xsi nil handling, supertype assignment, the generic
 * "xml.Element" definition, and the built-in scalars. The context and schema element cache are
 * created lazily and then kept for the life of the instance, so call stack, nil list and
 * definition map entries carry over between transform calls.
 */
package com.talnoro.schema.spi.xsd.internal;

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
import com.talnoro.schema.URIStreamResolver;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ComplexTypeXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.CyclicTransformationException;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ElementXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.SchemaXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDType;
import com.talnoro.schema.spi.xsd.internal.xsdparser.XSDParser;
import com.talnoro.utils.throwable.GHException;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

public class XSDTransformer {

	/**
	 * Group value that starts a new group: the renumbering passes add one to the running counter
	 * when they meet it. The values 0 and -2 are left unchanged, and -2 marks namespace attributes
	 * elsewhere in this class.
	 */
	public static final int GROUP_COUNT_INCREMENTOR = -3;

	private final XSDNodeCache xsdNodeCache;
	private XSDTransformerContext transformerContext;
	private SchemaElementCache schemaElementCache;
	private URIResolver uriResolver;
	/**
	 * Running group number shared by the recursive renumbering; it is reset to 0 before each
	 * top-level definition.
	 */
	private int globalCount = 0;
	private final DefaultXSDNodeLocator nodeLocator;

	private final SchemaWarningHandler handler;

	public XSDTransformer() {
		this(new SchemaWarningHandler(null), new URIStreamResolver());
	}

	/**
	 * The node locator reads through the same node cache built here on the given stream resolver;
	 * no URI resolver is set until getURIResolver or setURIResolver runs.
	 */
	public XSDTransformer(final SchemaWarningHandler handler, final StreamResolver streamResolver) {
		super();
		this.handler = handler;
		xsdNodeCache = new XSDNodeCache(streamResolver);
		nodeLocator = new DefaultXSDNodeLocator(xsdNodeCache);
	}

	public XSDNodeCache getXSDNodeCache() {
		return xsdNodeCache;
	}

	/**
	 * Will capture the node locator used by the transformer so it can be
	 * re-used by another process later.
	 *
	 * @return the node locator currently used by this transformer
	 */
	public XSDNodeLocator getNodeLocator() {
		return nodeLocator;
	}

	public SchemaElementCache getSchemaElementCache() {
		if (schemaElementCache == null) {
			schemaElementCache = new SchemaElementCache();
		}
		return schemaElementCache;
	}

	// creates one on demand.
	public XSDTransformerContext getTransfromContext() {
		// Built once from the element cache and the same locator, so every later transform and
		// resolver change goes through this one context.
		if (transformerContext == null) {
			transformerContext = new XSDTransformerContext(getSchemaElementCache(), nodeLocator);
		}
		return transformerContext;
	}
	public Schema transform(final Document xsdSchema) throws GHException {
		// The DOM path parses the document directly and always post-processes roots; unlike the
		// URI path it pushes nothing onto the call stack and adds nothing to the node cache.
		return transform(true, SchemaElementFactory.createSchema(), XSDParser.parseSchema(xsdSchema));
	}

	/**
	 * Given a URI to an xsd schema this will load it into memory then
	 * convert/transform it.
	 *
	 * @param schemaLocation
	 *            - Location of the XSD schema to convert.
	 * @return Schema - The auto-created Schema, or null if no location is given
	 * @throws GHException
	 *             - Something unexpected happened while transforming
	 */
	public Schema transform(final URI schemaLocation) throws GHException {
		return transform(schemaLocation, true);
	}

	/**
	 * Given a URI to an xsd schema this will load it into memory then
	 * convert/transform it.
	 *
	 * @param schemaLocation
	 *            location of the resource
	 * @param postProcessRoots
	 *            if the root definitions should be checked for nil usage
	 * @return Schema - The auto-created Schema, or null if no location is given
	 * @throws GHException
	 *             - Something unexpected happened while transforming
	 */
	public Schema transform(final URI schemaLocation, final boolean postProcessRoots) throws GHException {
		if (schemaLocation == null) {
			return null;
		}

		// The URI must be added to the node cache before getSchemaXSDNode can return its parsed
		// root below.
		getXSDNodeCache().addApplicationXSDURItoCache(schemaLocation, handler, null);
		// Pushing the location onto the call stack lets context lookups resolve names relative to
		// this schema.
		getTransfromContext().getCallStack().add(schemaLocation);
		getTransfromContext().getTransformedSchemas().add(schemaLocation);
		final Schema schema = SchemaElementFactory.createSchema();

		final SchemaXSDNode treeRoot = getXSDNodeCache().getSchemaXSDNode(schemaLocation);

		// The handler can be null when the two-argument constructor was given one.
		if (handler != null) {
			handler.subTask(schemaLocation.toString());
		}
		return transform(postProcessRoots, schema, treeRoot);
	}

	private Schema transform(final boolean postProcessRoots, final Schema schema, final SchemaXSDNode treeRoot) throws GHException {
		// Add xsd:Element definition, used as the supertype for element and complex type defs.
		final Definition xsdEleDef = X_createXSDElementDeclaration();
		schema.getDefinitions().addChild(xsdEleDef);

		try {
			// Fills the schema and also the context's definition-to-node map and nil list, which
			// the post-passes below read, so it must run first.
			treeRoot.transform(schema, getTransfromContext());
		} catch (CyclicTransformationException | RuntimeException rex) {
			throw new GHException(rex);
		}
		processGroupNumbers(schema);
		addNamespaceADs(schema, postProcessRoots, xsdEleDef);
		applySuperTypes(schema, xsdEleDef);
		// Added after applySuperTypes, so xml.Element never receives the xsd.Element supertype.
		addDefaultXMLDefinition(schema);
		addDefaultScalars(schema);
		addDefaultXSDScalars(schema);

		for (final Root root : schema.getRoots().getChildrenRO()) {
			// Every root gets the same contentID property with value "xml".
			final SchemaProperty property = new SchemaProperty("contentID", "xml", "xsdproperty");
			root.addProperty(property);
		}
		schema.setTargetNamespace(treeRoot.getTargetNamespace());
		return schema;
	}

	/*
	 * Clears all the caches.
	 */
	public void clear() {
		getXSDNodeCache().clear();
		getSchemaElementCache().clear();
	}

	public List<Definition> getNilDefinitionList() {
		return getTransfromContext().getNilDefinitionList();
	}

	public URIResolver getURIResolver() {
		if (uriResolver == null) {
			setURIResolver(new URIResolver());
		}
		return uriResolver;
	}

	public void setURIResolver(final URIResolver uriResolver) {
		// A null argument is ignored and the previous resolver stays in use everywhere.
		if (uriResolver != null) {
			this.uriResolver = uriResolver;
			nodeLocator.setResolver(uriResolver);
			getXSDNodeCache().setURIResolver(uriResolver);
			// Calling this creates the transformer context if it does not exist yet.
			getTransfromContext().setURIResolver(uriResolver);
		}
	}

	public void setExternalXSDNodeLocator(final XSDNodeLocator externalLocator) {
		nodeLocator.setExternalXSDNodeLocator(externalLocator);
	}

	private void processGroupNumbers(final Schema schema) {
		for (final Definition def : schema.getDefinitions().getChildrenRO()) {
			// Because the counter restarts here, group numbers only need to be unique within one
			// top-level definition.
			setGlobalGroupCount(0);
			processGroupNumbers(def);
		}
	}

	private int getGlobalGroupCount() {
		return globalCount;
	}

	private void setGlobalGroupCount(final int count) {
		globalCount = count;
	}

	private void processGroupNumbers(final SchemaElement se) {
		// Anything that is not a Definition is cast to AssocDef, so only those two kinds may be
		// passed.
		if (se instanceof Definition) {
			processDefinitionGroupNumbers((Definition) se);
		} else {
			processAssocDefGroupNumbers((AssocDef) se);
		}
	}

	/**
	 * Same rules as for a definition's children. The counter is not reset on descent, so nested
	 * groups continue the numbering of the enclosing definition in depth-first order.
	 */
	private void processAssocDefGroupNumbers(final AssocDef parentAD) {
		for (final AssocDef ad : parentAD.getChildrenRO()) {
			final int group = ad.getGroup();
			if (group == GROUP_COUNT_INCREMENTOR) {
				setGlobalGroupCount(getGlobalGroupCount() + 1);
			}
			if ((group != 0) && (group != -2)) {
				ad.setGroup(getGlobalGroupCount());
			}
			if (!ad.getChildrenRO().isEmpty()) {
				processGroupNumbers(ad);
			}
		}
	}

	/**
	 * Example: children with groups -3, 5, -3, 0, -2 become 1, 1, 2, 0, -2. The first -3 raises
	 * the counter to 1 and takes it, 5 takes the current 1, the second -3 raises it to 2, and 0
	 * and -2 are kept.
	 */
	private void processDefinitionGroupNumbers(final Definition def) {
		for (final AssocDef ad : def.getChildrenRO()) {
			final int group = ad.getGroup();
			if (group == GROUP_COUNT_INCREMENTOR) {
				setGlobalGroupCount(getGlobalGroupCount() + 1);
			}
			if ((group != 0) && (group != -2)) {
				ad.setGroup(getGlobalGroupCount());
			}
			if (!ad.getChildrenRO().isEmpty()) {
				processGroupNumbers(ad);
			}
		}
	}

	private void addNamespaceADs(final Schema schema, final boolean postProcessRoots, final Definition xsdEleDef) {
		final Definitions definitions = schema.getDefinitions();
		// Root IDs are collected so the matching definitions can be handed to the nil pass.
		final List<String> rootIDs = new ArrayList<>();
		for (final Root root : schema.getRoots().getChildrenRO()) {
			rootIDs.add(root.getID());
		}
		final List<Definition> rootDefinitions = new ArrayList<>();
		final Set<AssocDef> namespacesAds = new HashSet<>();

		final Iterator<Definition> iterator = definitions.getChildrenRO().iterator();
		while (iterator.hasNext()) {
			final Definition def = iterator.next();
			if (rootIDs.contains(def.getID())) {
				rootDefinitions.add(def);
			}
			// move namespace declarations to the top of the definition
			moveNamespacesToTop(def);

			// Only definitions that the tree transform mapped to an XSD node can receive a
			// namespace AssocDef.
			final XSDNode node = getTransfromContext().getNSDefinitionMap().get(def);
			if (node != null) {
				final AssocDef nsAd = addNamespaceAD(def, node);
				if (nsAd != null) {
					namespacesAds.add(nsAd);
				}
			}
		}
		// The nil pass runs only after namespaces are moved to the top, so an added xmlns:xsi
		// attribute ends up after the existing ones.
		if (postProcessRoots) {
			// Add the xsi namespace to root definitions that refer to nil definitions
			processNulDefs(definitions, rootDefinitions);
		}
		// The namespace AssocDefs gathered from all definitions are copied onto the shared
		// supertype.
		promoteNamespacesToSuper(xsdEleDef, namespacesAds);
	}

	private void promoteNamespacesToSuper(final Definition xsdEleDef, final Set<AssocDef> namespacesAds) {
		for (final AssocDef nsAd : namespacesAds) {
			final AssocDef clone = nsAd.clone();
			// namespace definitions should always be marked as optional
			clone.setMinOccurs(0);
			clone.setDefaultOccurs(0);
			// Each copy goes to index 0, ahead of the comment AssocDef. Their order among
			// themselves follows HashSet iteration, which is not defined.
			xsdEleDef.addChild(0, clone);
		}
	}

	// Add the xsi namespace to root definitions that refer to nil definitions
	private void processNulDefs(final Definitions definitions, final List<Definition> rootDefinitions) {
		// Filled by the tree transform; an empty list means no root is found to need the xsi
		// attribute.
		final List<Definition> nilDefs = getTransfromContext().getNilDefinitionList();
		for (final Definition rootDef : rootDefinitions) {
			processNilDef(rootDef, definitions, nilDefs);
		}
	}

	/**
	 * Add a namespace AssocDef to the definition for an element or complex
	 * type node.
	 *
	 */
	private AssocDef addNamespaceAD(final Definition def, final XSDNode node) {
		// Element and complex type nodes add their own namespace AssocDef; any other node type
		// yields null, which the caller skips.
		if (node.getType() == XSDType.ELEMENT) {
			final ElementXSDNode element = (ElementXSDNode) node;
			return element.addNamespaceAD(def, getTransfromContext());

		} else if (node.getType() == XSDType.COMPLEXTYPE) {
			final ComplexTypeXSDNode complexType = (ComplexTypeXSDNode) node;
			return complexType.addNamespaceAD(def, getTransfromContext());
		}
		return null;
	}


	private void applySuperTypes(final Schema schema, final Definition xsdEleDef) {
		for (final Definition def : schema.getDefinitions().getChildrenRO()) {
			// Definitions with no mapped node, or mapped to something other than an element or
			// complex type, keep their current supertype.
			final XSDNode node = getTransfromContext().getNSDefinitionMap().get(def);
			if (node == null) {
				continue;
			}
			final XSDType type = node.getType();
			if (type != XSDType.ELEMENT && type != XSDType.COMPLEXTYPE) {
				continue;
			}
			def.setSuperType(xsdEleDef);
		}
	}

	/**
	 * Move/push namespace assocDefs to the top of the given definitions child
	 * list, removing duplicates.
	 *
	 * @param def
	 *            - the definition
	 */
	private static void moveNamespacesToTop(final Definition def) {

		// Names seen so far; its size also gives the slot where the next new namespace goes.
		final Set<String> namespaces = new HashSet<>(def.getChildrenRO().size());

		// move namespace Ads to top
		for (int i = 0; i < def.getChildrenRO().size(); i++) {
			final AssocDef child = def.getChild(i);
			final String name = child.getName();
			// A namespace AssocDef is recognised by group -2 together with a name beginning with
			// "xmlns".
			if ((child.getGroup() == -2) && (name != null) && name.startsWith("xmlns")) {

				if (namespaces.add(name)) {
					// Example: children a, xmlns:p, b, xmlns:q, xmlns:p. At index 1, xmlns:p moves
					// to 0. At index 3, xmlns:q moves to 1. At index 4, the repeated xmlns:p is
					// dropped, leaving xmlns:p, xmlns:q, a, b.
					int insertAt = namespaces.size() - 1;
					// The move is skipped when the child already sits at its slot. After a move,
					// the children that were before it shift right by one, so the next index is
					// still correct.
					if (insertAt != i) {
						def.removeChild(child);
						def.addChild(insertAt, child);
					}

				} else {
					def.removeChild(child);
					// The removal shifts the next child into slot i, so i is stepped back to
					// examine it on the next pass.
					i--;
				}

			}
		}
	}

	/**
	 * Builds a generic XML element definition whose eight AssocDefs cover attributes, child
	 * elements, text, CDATA, comments and processing instructions. Each is given min occurs 0 and
	 * max occurs -1, and the definition itself has min child 0 and max child -1.
	 */
	private void addDefaultXMLDefinition(final Schema schema) {
		final Definition xmlEleDef = SchemaElementFactory.createDefinition();

		xmlEleDef.setID("xml.Element");
		xmlEleDef.setMinChild(0);
		xmlEleDef.setMaxChild(-1);
		xmlEleDef.setMetaType("xml.Element");

		final AssocDef attributeAD = SchemaElementFactory.createAssocDef();
		final AssocDef qNameAttributeAD = SchemaElementFactory.createAssocDef();
		final AssocDef elementAD = SchemaElementFactory.createAssocDef();
		final AssocDef textAD = SchemaElementFactory.createAssocDef();
		final AssocDef qNameTextAD = SchemaElementFactory.createAssocDef();
		final AssocDef cdataAD = SchemaElementFactory.createAssocDef();
		final AssocDef commentAD = SchemaElementFactory.createAssocDef();
		final AssocDef processInstructionAD = SchemaElementFactory.createAssocDef();

		attributeAD.setID("#String");
		attributeAD.setIDFixed(true);
		attributeAD.setMetaType("xml.Attribute");
		attributeAD.setMinOccurs(0);
		attributeAD.setMaxOccurs(-1);
		attributeAD.setGroup(0);
		attributeAD.setNoEmptyNames(true);

		qNameAttributeAD.setID("#QName");
		qNameAttributeAD.setIDFixed(true);
		qNameAttributeAD.setMetaType("xml.Attribute");
		qNameAttributeAD.setMinOccurs(0);
		qNameAttributeAD.setMaxOccurs(-1);
		qNameAttributeAD.setGroup(0);
		qNameAttributeAD.setNoEmptyNames(true);

		// The element AssocDef's ID names this same definition, which makes xml.Element recursive.
		elementAD.setID("xml.Element");
		elementAD.setIDFixed(true);
		elementAD.setMinOccurs(0);
		elementAD.setMaxOccurs(-1);
		elementAD.setNoEmptyNames(true);

		textAD.setID("#String");
		textAD.setIDFixed(true);
		textAD.setMetaType("xml.Text");
		textAD.setMinOccurs(0);
		textAD.setMaxOccurs(-1);
		// Text-like content (text, QName text, CDATA, comment) carries a fixed empty name, while
		// attributes, elements and processing instructions are marked as not allowing empty names.
		textAD.setName("");
		textAD.setNameFixed(true);

		qNameTextAD.setID("#QName");
		qNameTextAD.setIDFixed(true);
		qNameTextAD.setMetaType("xml.Text");
		qNameTextAD.setMinOccurs(0);
		qNameTextAD.setMaxOccurs(-1);
		qNameTextAD.setName("");
		qNameTextAD.setNameFixed(true);

		cdataAD.setID("#String");
		cdataAD.setIDFixed(true);
		cdataAD.setMetaType("xml.CData");
		cdataAD.setMinOccurs(0);
		cdataAD.setMaxOccurs(-1);
		cdataAD.setName("");
		cdataAD.setNameFixed(true);

		commentAD.setID("#String");
		commentAD.setIDFixed(true);
		commentAD.setMetaType("xml.Comment");
		commentAD.setMinOccurs(0);
		commentAD.setMaxOccurs(-1);
		commentAD.setName("");
		commentAD.setNameFixed(true);

		processInstructionAD.setID("#String");
		processInstructionAD.setIDFixed(true);
		processInstructionAD.setMetaType("xml.Processing Instruction");
		processInstructionAD.setMinOccurs(0);
		processInstructionAD.setMaxOccurs(-1);
		processInstructionAD.setNoEmptyNames(true);

		xmlEleDef.addChild(attributeAD);
		xmlEleDef.addChild(qNameAttributeAD);
		xmlEleDef.addChild(elementAD);
		xmlEleDef.addChild(textAD);
		xmlEleDef.addChild(qNameTextAD);
		xmlEleDef.addChild(cdataAD);
		xmlEleDef.addChild(commentAD);
		xmlEleDef.addChild(processInstructionAD);
		schema.getDefinitions().addChild(xmlEleDef);
	}

	/**
	 * Returns the base definition that the element and complex type definitions are given as
	 * supertype; it starts with only a comment AssocDef, and namespace AssocDefs are inserted
	 * ahead of it later.
	 */
	private Definition X_createXSDElementDeclaration() {

		final Definition xsdEleDef = SchemaElementFactory.createDefinition();

		xsdEleDef.setID("xsd.Element");
		xsdEleDef.setMinChild(0);
		xsdEleDef.setMaxChild(-1);
		xsdEleDef.setMetaType("xsd.Element");

		final AssocDef commentAD = SchemaElementFactory.createAssocDef();

		commentAD.setID("#String");
		commentAD.setIDFixed(true);
		commentAD.setMetaType("xml.Comment");
		commentAD.setMinOccurs(0);
		commentAD.setMaxOccurs(-1);
		commentAD.setName("");
		commentAD.setNameFixed(true);

		xsdEleDef.addChild(commentAD);

		return xsdEleDef;
	}

	private void addDefaultScalars(final Schema schema) {
		final Scalars scalars = schema.getScalars();
		// Each scalar is created with its ID and name set to the same string.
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
		scalars.addChild(SchemaElementFactory.createScalar("#QName", "#QName"));

	}

	private void addDefaultXSDScalars(final Schema schema) {
		final Scalars scalars = schema.getScalars();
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
	 * A root gets the xsi namespace attribute if it is itself in the nil list or can reach a nil
	 * definition through its children.
	 */
	public static void processNilDef(final Definition rootDef, final Definitions definitions, final List<Definition> nilDefs) {
		boolean addNil = false;
		if (nilDefs.contains(rootDef)) {
			/**
			 * If this definition is what this root is pointing to we should add
			 * the nil attribute.
			 */
			addNil = true;
		} else {
			addNil = recurseLookForNil(rootDef.getChildrenRO(), definitions, nilDefs, 0, new HashSet<Definition>());
		}
		if (addNil) {
			// Checking for an existing xmlns:xsi child keeps repeated calls from adding a second
			// one.
			if (rootDef.getChildByName("xmlns:xsi") == null) {

				final AssocDef xsinsAD = SchemaElementFactory.createAssocDef();

				xsinsAD.setID("#String");
				xsinsAD.setIDFixed(true);
				xsinsAD.setNoEmptyNames(true);
				xsinsAD.setMetaType("xml.Attribute");
				// Group -2 marks it as a namespace attribute, so moveNamespacesToTop recognises it
				// and the group renumbering leaves it unchanged.
				xsinsAD.setGroup(-2);
				xsinsAD.setValueFixed(true);
				// The standard XML Schema instance namespace, which is where the nil attribute is
				// declared.
				xsinsAD.setValue("http://www.w3.org/2001/XMLSchema-instance");
				xsinsAD.setNameFixed(true);
				xsinsAD.setName("xmlns:xsi");
				rootDef.addChild(xsinsAD);
			}
		}
	}

	/**
	 * Depth-first search for any path from the given AssocDefs to a definition in the nil list; it
	 * returns true at the first hit.
	 */
	private static boolean recurseLookForNil(final List<AssocDef> assocDefs, final Definitions definitions, final List<Definition> nilDefs, final int depth, final Set<Definition> searched) {
		// Caps the depth. This also bounds chains of ID-less and inline AssocDefs, which the
		// searched set does not track.
		if (depth == 100) {
			/**
			 * Stop looking once the recursion reaches 100 levels.
			 */
			return false;
		}
		for (final AssocDef ad : assocDefs) {
			// An AssocDef with no ID is treated as a grouping node, and the search goes into its
			// children. If no nil reference is found there, the search goes on with later siblings.
			if (ad.getID() == null) {
				if (recurseLookForNil(ad.getChildrenRO(), definitions, nilDefs, depth + 1, searched)) {
					return true;
				}
				continue;
			}
			// IDs starting with "#" name scalars, so they are skipped.
			if (notScalar(ad.getID())) {
				// A non-scalar AssocDef with inline children is searched through those children,
				// and its referenced definition is not consulted.
				if (!ad.getChildrenRO().isEmpty()) {
					if (recurseLookForNil(ad.getChildrenRO(), definitions, nilDefs, depth + 1, searched)) {
						return true;
					}
					continue;
				}
				// Only leaf AssocDefs with no inline children are followed to the definition they
				// reference.
				final Definition def = ad.getReferencedDefinition();
				if (def != null) {
					if (nilDefs.contains(def)) {
						return true;
					}
					// xml.Element is not searched. Its element child refers back to xml.Element
					// itself. Each definition is searched once, so recursive types do not repeat work.
					if (!def.getID().equals("xml.Element") && searched.add(def)) {
						if (recurseLookForNil(def.getChildrenRO(), definitions, nilDefs, depth + 1, searched)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private static boolean notScalar(final String adID) {
		// Callers must pass a non-null ID; recurseLookForNil handles the null-ID case before
		// calling this.
		return !adID.startsWith("#");
	}
}
