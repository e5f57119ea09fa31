package com.talnoro.a3.a3utils.attachments;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.schema.AssocDef;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.Type;
import com.talnoro.type.spi.ByteArrayType;
import com.talnoro.utils.GeneralUtils;

import java.util.List;

public class AttachmentUtils {

	/**
	 * Accepts only node-formatted nodes whose formatter has an attachment processor.
	 */
	public static final MessageFieldNodes.NodeFilter PROCESSOR_FILTER = new MessageFieldNodes.NodeFilter() {
		@Override
		public boolean apply(MessageFieldNode node) {
			if(NodeFormatterUtils.NODE_FORMATTED_FILTER.apply(node)){
				String processor = NodeFormatterManager.getInstance().getAttachmentProcessor(node.getNodeFormatter());
				if (processor != null) {
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * Create an adaptor on a message tree.
	 * @param tree the tree to adapt
	 * @return the container
	 */
	public static IAttachmentContainer createContainer(final MessageTree tree) {
		return new MessageTreeAdaptor(tree);
	}
	
	/**
	 * Apply the given action to the attachment node, preserving the primary action params if
	 * the action types don't differ
	 * 
	 * @param attachmentNode
	 *            The initial attachment node
	 * @param attachment
	 *            The field action to apply
	 */
	public static void attach(MessageFieldNode attachmentNode, FieldAction attachment) {
		FieldAction primaryAction = attachmentNode.getPrimaryAction();
		// With the same action type the parameters are copied into the existing action via a saved
		// state rather than swapping the object.
		if (primaryAction.getActionType() == attachment.getActionType()) {
			Config saveState = new SimpleXMLConfig();
			attachment.saveState(saveState);
			primaryAction.restoreState(saveState);
		} else {
			attachmentNode.getFieldActionGroup().replace(primaryAction, attachment);
		}
	}

	/**
	 * Turns a node's expression into bytes; null gives an empty array.
	 */
	public static byte[] getBytesValue(boolean getValue, MessageFieldNode contentNode) {
		Object value = contentNode.getExpression(getValue);
		if (value == null) {
			return new byte[0];
		}

		if (value instanceof String) {
			String stringValue = (String) value;
			// Tagged values and action type 9 are passed on as opaque text rather than decoded
			if (TagUtils.containsTags(stringValue) || contentNode.getPrimaryAction().getActionType() == 9) {
				return ("OPAQUE_MARKER__" + stringValue).getBytes();
			}
			// A string that parses as hex is decoded, so "41" becomes one byte rather than two
			// characters.
			if (GeneralUtils.isHexString((String) value)) {
				value = GeneralUtils.fromHex((String) value);
			} else {
				value = ((String) value).getBytes();
			}

		} else if (!(value instanceof byte[])) {
			// Values that are neither strings nor byte arrays are encoded from their
			// String.valueOf text.
			value = String.valueOf(value).getBytes();
		}

		return (byte[]) value;
	}

	/**
	 * Strips the opaque marker and decodes the rest back to text; other input is returned
	 * unchanged.
	 */
	public static String getOpaqueValue(String hex) {
		if (hex.startsWith(ByteArrayType.OPAQUE_MARKER_HEX)) {
			hex = hex.substring(ByteArrayType.OPAQUE_MARKER_HEX.length(), hex.length());
			return new String(GeneralUtils.fromHex(hex));
		} else {
			return hex;
		}
	}

	/**
	 * Looks up the Node Formatted hierarchy to find a node of a particular type
	 * 
	 * @param node
	 * @param type
	 *            The type we want
	 * @return The Node of the {@link Type} specified, null if not found
	 */
	public static MessageFieldNode getHierarchyOfType(MessageFieldNode node, Type type) {
		// Only the nearest node-formatted ancestor is checked, then the node itself.
		List<MessageFieldNode> hierarchyList = MessageFieldNodes.getNodeListToRoot(node, NodeFormatterUtils.NODE_FORMATTED_FILTER);
		if(!hierarchyList.isEmpty()){
			MessageFieldNode nodeFormattedNode = hierarchyList.get(0);
			if (nodeFormattedNode != null && nodeFormattedNode.getCoreType() == type) {
				return nodeFormattedNode;
			}
		}
		if (node.getType() == type) {
			return node;
		}
		return null;

	}

	/**
	 * Copies the state of one node to another. However preserves the non-state
	 * related properties like name.
	 * 
	 * @param sourceNode
	 * @param targetNode
	 */
	public static void copyTo(MessageFieldNode sourceNode, MessageFieldNode targetNode) {
		// Name, schema name and association definition are saved before copyOf and put back after
		// it, so the target keeps its place in the tree.
		AssocDef assocDef = targetNode.getAssocDef();
		String name = targetNode.getName();
		String schemaName = targetNode.getSchemaName();

		targetNode.copyOf(sourceNode);

		targetNode.setName(name);
		targetNode.setSchemaName(schemaName);
		targetNode.setAssocDef(assocDef);
	}
}
