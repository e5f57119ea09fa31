package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.spi.xsd.internal.xsdnode.CyclicTransformationException;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ElementXSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDNode;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDTransformUtils;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDType;
import com.talnoro.xml.QName;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * The XSDTransformerContext provides context required to perform an XSD
 * transformation.
 *
 */
public class XSDTransformerContext {
	/** The callstack - it aids us in understanding our location. */
	private final List<URI> callStack = new ArrayList<>();

	/** An list of the schemas transformed so far in this transformation process. */
	private final List<URI> transformedSchemas = new ArrayList<>();

	/** An object that locates XSD nodes by name and type. */
	private final XSDNodeLocator xsdNodeLocator;

	/** The schema element cache. */
	private final SchemaElementCache schemaElementCache;

	/** The stack of nodes currently being transformed. */
	private final TransformationStack transformationStack = new TransformationStack();

	/** The queue of xsdnodes which require transformation. */
	private final Queue<ElementXSDNode> untransformableNodes = new LinkedList<>();

	/**
	 * A map from definitions to the XSD nodes they were created from, used when
	 * adding namespace declarations to the definitions.
	 */
	private final Map<Definition, XSDNode> namespaceDefMap = new HashMap<>();

	/** an object capable of resolving a URI to an absolute URI. */
	private URIResolver uriResolver = new URIResolver();

	/** A list of definitions that need the xsi namespace for nil. */
	private final List<Definition> nilDefList = new ArrayList<>();

	/**
	 * The names and types of the nodes for which a redefinition transform has
	 * started. A redefinition may be defined in terms of the original version
	 * of the same name, so this is used to tell the two apart during lookup.
	 */
	private final Multimap<QName, XSDType> startedRedefinitions;

	/**
	 * The cache and locator passed in are shared with the transformer that creates this context.
	 * The context does not copy them.
	 */
	public XSDTransformerContext(final SchemaElementCache cache, final XSDNodeLocator xsdNodeLocator) {
		super();
		startedRedefinitions = HashMultimap.create();
		schemaElementCache = cache;
		this.xsdNodeLocator = xsdNodeLocator;
	}

	public XSDNodeLocator getXsdNodeLocator() {
		return xsdNodeLocator;
	}

	public SchemaElementCache getSchemaElementCache() {
		return schemaElementCache;
	}

	/** The callstack. This is important to keep track of where we are in tree. */
	public List<URI> getCallStack() {
		return callStack;
	}

	public List<URI> getTransformedSchemas() {
		return transformedSchemas;
	}

	public TransformationStack getTransformationStack() {
		return transformationStack;
	}

	/** Calls transform on any nodes that were untransformed. */
	public void transformUntransformed(final Schema schema) throws CyclicTransformationException {
		while (!untransformableNodes.isEmpty()) {
			// Nodes may be queued while this loop runs, for example by the transforms it calls.
			// The loop keeps going until the queue is empty, in first-in, first-out order.
			untransformableNodes.poll().transform(schema, this);
		}
	}

	/**
	 * If we come across a node that we can't transform yet we can add it to the
	 * untransformable list, to be transformed by transformUntransformed.
	 */
	public void addUntransformableNode(final ElementXSDNode node) {
		untransformableNodes.offer(node);
	}

	/**
	 * A mapping from definitions to the XSD nodes they were created from, used
	 * to add the namespace declarations when required.
	 */
	public Map<Definition, XSDNode> getNSDefinitionMap() {
		return namespaceDefMap;
	}

	/**
	 * The nil def list holds the definitions for which root definitions that
	 * refer to them get the xsi namespace declaration.
	 *
	 */
	public List<Definition> getNilDefinitionList() {
		return nilDefList;
	}

	public URIResolver getURIResolver() {
		return uriResolver;
	}

	public void setURIResolver(final URIResolver uriResolver) {
		this.uriResolver = uriResolver;
	}

	/**
	 * Look up the node with the given name and type, relative to the current
	 * call stack.
	 */
	public XSDNode getNode(final QName qName, final XSDType type) throws NodeNotFoundException {
		// The result depends on the current call stack, so the same name can resolve to different
		// nodes depending on which schema is being transformed.
		return getXsdNodeLocator().getNode(getCallStack(), qName, type);
	}

	/**
	 * Get the name of the node. The name is what the node is labeled in the
	 * final definitions tree (if one were to create it).
	 *
	 * This method will ask the XSDNodeLocator for the output name of the given
	 * node in the environment held by the context.
	 *
	 * @param node the node to inspect
	 * @return the name used to identify the node
	 */
	public String getOutputName(final XSDNode node) {
		return getXsdNodeLocator().getOutputName(getCallStack(), node);
	}

	/**
	 * Check if a redefinition has been started.
	 *
	 * @param qName
	 *            the name of the node
	 * @param type
	 *            the type of the node
	 * @return true if a redefinition transform for this name and type is in progress
	 */
	public boolean hasStartedRedefinition(final QName qName, final XSDType type) {
		return startedRedefinitions.containsEntry(qName, type);
	}

	/**
	 * Mark that a redefinition transform has started for this node, then look
	 * up the node again by name and type and transform it. The mark is removed
	 * once the transform finishes.
	 *
	 * @param schema
	 *            the schema being built
	 * @param node
	 *            the XSDNode currently being processed
	 */
	public <T extends SchemaElement> T startRedefinitionTransform(final Schema schema, final XSDNode node) throws CyclicTransformationException {
		final QName name = XSDTransformUtils.getName(this, node);
		// The mark is set before the lookup so that the locator, seeing the redefinition in
		// progress, can return the other definition with the same name and type rather than this
		// redefinition again.
		startedRedefinitions.put(name, node.getType());
		try {
			final XSDNode head = getNode(name, node.getType());
			// The cast is unchecked. A caller asking for the wrong SchemaElement subtype will get
			// a ClassCastException at the call site, not here.
			return (T) head.transform(schema, this);
		} catch (final NodeNotFoundException e) {
			// The node was obtained by this very name and type, so not finding it is treated as
			// impossible and reported as an AssertionError.
			throw new AssertionError();
		} finally {
			// Removed in finally so that a failed transform does not leave the mark set and alter
			// later lookups.
			startedRedefinitions.remove(name, node.getType());
		}
	}

}
