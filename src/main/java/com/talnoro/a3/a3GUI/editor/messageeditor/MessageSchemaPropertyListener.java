package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorUtils;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorSchemaPropertySupport;
import com.talnoro.a3.soap.nodeformatters.SOAPSchemaPropertySupport;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.DefinitionReferencer;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaPropertyListener;
import com.talnoro.schema.SoapSchemaListener;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.ObservableMap;
import com.google.common.base.Function;
import com.google.common.base.Functions;

/**
 * A utility to listen for the discovery of schema properties when obtaining
 * the structure of nodes, such that the properties may be stored with other
 * arbitrary information
 */
public class MessageSchemaPropertyListener implements SchemaPropertyListener {

	/**
	 * Key under which withNode stores the cloned node among the schema properties.
	 */
	public static final String SCHEMA_PROPERTY_ORIGINAL_NODE = "originalNode"; //$NON-NLS-1$

	/**
	 * The complex type to store properties in. Might not be used at all and might remain empty
	 */
	final private ObservableMap m_info;

	/**
	 * Constructor.
	 *
	 * @param tree
	 *            the ultimate target for attaching discovered properties
	 */
	public MessageSchemaPropertyListener(final MessageTree tree) {
		// The tree's context info is the map that receives the properties; a null tree throws
		// here.
		this(tree.getContextInfo());
	}

	/**
	 * Constructor.
	 *
	 * @param info
	 *            the ultimate target for attaching discovered properties; may be <code>null</code>
	 */
	public MessageSchemaPropertyListener(final ObservableMap info) {
		m_info = info;
	}

	@Override
	public void schemaPropertiesFound(final SchemaProperties props) {
		// With a null map, discovered properties are dropped silently.
		if (m_info != null) {
			// Properties go through SoapSchemaListener.moveSoapAction before storage, and a later
			// property with the same name overwrites an earlier one in the map.
			for (final SchemaProperty prop : SoapSchemaListener.moveSoapAction(props)) {
				m_info.put(prop.getName(), prop.getValue());
			}
		}
	}

	/**
	 * Always uses the fixed properties of assocDef, whatever node the mapping function is given,
	 * and passes no expression to ignore.
	 */
	static void applyAllSchemaProperties(final MessageFieldNode returnNode, final AssocDef assocDef, final ObservableMap contextInfo) {
		applyAllSchemaProperties(returnNode, Functions.constant(AssocDef.getProperties(assocDef)), new MessageSchemaPropertyListener(contextInfo),
				null);
	}

	/**
	 * Null entries in theseProperties are skipped; the original-node property is always added
	 * last, so the result is never empty.
	 */
	@SafeVarargs
	static SchemaProperties withNode(final MessageFieldNode clonedSingleNode, final SchemaProperties... theseProperties) {
		final SchemaProperties result = new SchemaProperties();

		for (final SchemaProperties properties : theseProperties) {
			if (properties != null) {
				result.addAll(properties);
			}
		}

		result.add(new SchemaProperty(SCHEMA_PROPERTY_ORIGINAL_NODE, clonedSingleNode));
		return result;
	}

	/**
	 * Generate schema properties for the given node, also taking into account the schema of its single child
	 * and the given custom properties
	 *
	 * @param returnNode
	 *          the node to generate properties from
	 * @param customProperties
	 *          the properties to include with the resultant {@link SchemaProperties}
	 * @param referencer
	 *          the corresponding {@link DefinitionReferencer}; may be <code>null</code>
	 */
	public static Function<? super MessageFieldNode, SchemaProperties> getAllSchemaProperties(final MessageFieldNode returnNode, final SchemaProperties customProperties,
			final DefinitionReferencer referencer) {
		// The clone is taken once, when this method is called, so later edits to returnNode do not
		// reach the stored original node.
		final MessageFieldNode clonedSingleNode = returnNode.cloneNode();
		if (referencer == null) {
			// Without a referencer, properties come from the input's single child: with exactly
			// one child that has an AssocDef, that definition's properties fall back to schema
			// defaults; otherwise only the custom properties are used.
			return new Function<MessageFieldNode, SchemaProperties>() {
				@Override
				public SchemaProperties apply(final MessageFieldNode input) {
					if (input.getChildCount() == 1) {
						final MessageFieldNode child = input.getChild(0);
						final AssocDef assocDef = child.getAssocDef();
						if (assocDef != null) {
							return withNode(clonedSingleNode, SchemaProperty.orSchemaDefaults(AssocDef.getProperties(assocDef), assocDef.getSchema()), customProperties);
						}
					}

					return withNode(clonedSingleNode, customProperties);
				}
			};
		}

		// With a referencer the properties are computed once here and the same object is returned
		// for every input.
		return Functions.constant(withNode(clonedSingleNode, referencer.getProperties(), customProperties));

	}

	/**
	 * Apply the given schema properties to the specified node and pass the properties to the specified listener
	 *
	 * @param returnNode
	 *            the node to process, including possible children e.g. Mime Parts
	 * @param mappingFunction
	 *            a function for obtaining the {@link SchemaProperties} set (e.g. from {@link #getAllSchemaProperties} )
	 * @param processPropertiesListener
	 *            if not <code>null</code> schema properties are passed to this listener
	 * @param expressionToIgnore
	 *            passed on when applying the SOAP processor extensions
	 */
	public static void applyAllSchemaProperties(final MessageFieldNode returnNode, final Function<? super MessageFieldNode, SchemaProperties> mappingFunction,
			final SchemaPropertyListener processPropertiesListener, final String expressionToIgnore) {
		final SchemaProperties schemaProps = mappingFunction.apply(returnNode);
		// A null or empty property set leaves the node unchanged and does not notify the listener.
		if (schemaProps == null || schemaProps.isEmpty()) {
			return;
		}

		// The MIME Content-Type is copied to the enclosing part's header before the node processor
		// is chosen.
		setContentTypeOfMimePart(returnNode, schemaProps);

		MessageFieldNode currentNode = returnNode;
		// When the parent is expanded, the processor is set on the parent rather than on
		// returnNode itself.
		if (FieldExpanderUtils.isParentExpanded(currentNode)) {
			currentNode = currentNode.getParent();
		}
		// find the right node processor
		final String processorID = NodeProcessorManager.getInstance().getProcessorIdBasedOnSchemaProperties(schemaProps);
		if (processorID != null) {
			// Existing processor extensions are carried over to the newly chosen processor.
			currentNode.setNodeProcessor(NodeProcessorUtils.moveProcessorExtensions(processorID,
					currentNode.getNodeProcessor()));
		}

		// if node processor exists apply the relevant schema properties
		final INodeProcessorConfiguration nodeProcessor = currentNode.getNodeProcessor();
		// The node processor is read again here, so it may have been set by the step above or have
		// been there already.
		if (nodeProcessor != null) {

			// apply schema properties to node processor itself
			final INodeProcessorSchemaPropertySupport support = NodeProcessorManager.getInstance().getNodeFormatterSchemaSupport(nodeProcessor.getID());
			if (support != null) {
				support.processSchemaProperties(nodeProcessor, schemaProps);
			}

			// Apply schema properties for nodeProcessors at node-level
			SOAPSchemaPropertySupport.setSOAPProcessorExtensionsForContent(currentNode, schemaProps, nodeProcessor, expressionToIgnore);
		}

		// pass back to the listener
		if (processPropertiesListener != null) {
			// The listener runs last, after the node has been changed.
			processPropertiesListener.schemaPropertiesFound(schemaProps);
		}

	}

	private static void setContentTypeOfMimePart(final MessageFieldNode returnNode, final SchemaProperties schemaProps) {
		// If this is a mime source, pass its Content-Type to its parent part
		if ("mime_inline_schemasource".equals(returnNode.getSchemaName())) { //$NON-NLS-1$
			String contentType = getContentType(schemaProps);
			if (contentType != null) {
				MessageFieldNode part = returnNode.getParent();
				if (part != null && "part".equals(part.getName())) { //$NON-NLS-1$
					MessageFieldNode child = MessageFieldNodes.getChildByName(part, "header", "Content Type"); //$NON-NLS-1$ //$NON-NLS-2$
					if (child != null) {
						child.setExpression(contentType, child.getType());
					}
				}
			}
		}
	}

	/**
	 * Returns the first property whose name ends in "Content-Type", or null; any prefix matches,
	 * so for example "mime:Content-Type" counts.
	 */
	private static String getContentType(SchemaProperties schemaProps) {
		String contentType = null;
		for (SchemaProperty property : schemaProps) {
			String suffix = "Content-Type"; //$NON-NLS-1$
			if (property.getName().endsWith(suffix)) {
				contentType = property.getValue();
				break;
			}
		}
		return contentType;
	}

	/**
	 * Gets the deepest child node matching the specified {@code entries},
	 * creating missing nodes as necessary.
	 *
	 * @param node
	 *            the node to start from
	 * @param entries
	 *            a list of the names of the nodes to create or find
	 * @return the deepest child node
	 */
	public static MessageFieldNode getOrCreateChildMessage(MessageFieldNode node, String... entries) {

		// Each name goes one level deeper; the first child with a matching name is reused, and
		// only a missing name creates a MESSAGE-typed child. With no entries, node itself is
		// returned.
		for (String name : entries) {
			boolean found = false;
			for (int i = 0; !found && i < node.getChildCount(); i++) {
				MessageFieldNode child = node.getChild(i);
				if (child.getName().equals(name)) {
					node = child;
					found = true;
				}
			}
			if (!found) {
				MessageFieldNode child = node.createNewNode();
				child.setName(name);
				child.setExpression(null, NativeTypes.MESSAGE.getInstance());
				node.addChild(child);
				node = child;
			}
		}
		return node;
	}
}
