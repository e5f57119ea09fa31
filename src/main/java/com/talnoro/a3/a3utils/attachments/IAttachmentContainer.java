package com.talnoro.a3.a3utils.attachments;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * An interface for modifying an attachment tree, such as a MessageTree.
 */
public interface IAttachmentContainer {

	/** Add the structure of an attachment
	 * Adds the structure of the attachment to the container. The attachment is child of the asset node.
	 *
	 * @param assetNode The target asset node
	 * @param attachmentID ID of the attachment template structure to use
	 */
	MessageFieldNode addTemplateStructure(MessageFieldNode assetNode, String attachmentID);

	/**
	 * Apply a container formatter in Custom expression mode to the container node to convert it 
	 * to the given format. Once this is done the structure of the container (from the schema 
	 * e.g. content, asset, etc) is expanded.
	 * @param container the node whose containing tree in question
	 * @param schemaName the schema to apply
	 * @param nodeFormatterID the node formatter ID
	 * @param formatterConfigID a configuration ID to use
	 */
	void applyContainer(MessageFieldNode container, String schemaName, String nodeFormatterID, String formatterConfigID);

	/**
	 * Convert the content of the container into the container format as specified
	 * using the schema and root referred to by the container. Once this is done the 
	 * structure of the container (from the schema e.g. content, asset, etc) is 
	 * expanded.
	 * @param container an existing container, e.g. XML/Plain
	 * @param contentFormat the content format, e.g. XML/Plain
	 */
	void convertContainer(MessageFieldNode container, String contentFormat);
}
