package com.talnoro.a3.a3utils.attachments;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeModel;

import java.awt.Component;
import java.util.Collection;

/**
 * Plug-in contract for turning a message node into an attachment format and back.
 */
public interface  AttachmentProcessor {

	/**
	 * Gets the unique ID of this processor.
	 * @return the unique ID. Must not return null.
	 */
	String getID();
	
	/**
	 * Gets the display name of this processor
	 * @return the display name. Must not return null
	 */
	String getDisplayName();
	
	/**
	 * Check whether this processor can convert the node into a different 
	 * format based on this attachment processor.
	 * @param node A node whose value is being attached
	 * @param messageModels to check against
	 * @return true if the node can be attached to.
	 */
	boolean canConvert(MessageFieldNode node, Collection<MessageType> messageModels);
	
	/**
	 * Get the actual MessageType node type that represents this processor's
	 * format
	 * @return the node type
	 */
	int getUnderlyingA3NodeType();
	
	/**
	 * Attach the value of the existing node to the format specified in data.
	 * The existing node is replaced in the tree. 
	 * @param container provides access to the fixed structure (e.g. attachment ID and attachment node)
	 *                  that is inhabited by the node
	 * @param node The node that is to be attached
	 * @param data The data that enables a format to be specified.
	 * @return The new root node.
	 */
	MessageFieldNode attach(IAttachmentContainer container, MessageFieldNode node, AttachmentData data);

	/**
	 * Converts the content of the attachment case into this format using the
	 * given model and return a container node. The existing node is left in place.
	 * @param parent if modeless progress required, may be null
	 * @param container provides access to the fixed structure (e.g. attachment ID and attachment node)
	 *                  that is inhabited by the node
	 * @param node the node whose containing tree in question
	 * @param model the message model in use, to base XML on
	 * @return the new container, not yet added to the tree
	 */
	MessageFieldNode convert(Component parent, IAttachmentContainer container, MessageFieldNode node, MessageTypeModel model);
}
