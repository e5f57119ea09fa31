/*
 * Swing menu action that adds an attachment to a message field node. When triggered, it looks for
 * processor-filtered nodes on the path from the node to the root. If any exist, the list's first
 * entry supplies the attachment processor, a dialog collects the attachment data, and the
 * processor attaches it to the container. Otherwise a conversion dialog picks a processor, which
 * converts the node, and the same attach flow runs on the result.
 */
package com.talnoro.a3.a3utils.attachments;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeModel;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class AttachmentAction extends AbstractAction {

	private final TagDataStore m_store;
	private final IAttachmentContainer m_container;
	private final MessageFieldNode m_node;
	private final Frame m_frame;
	private final MessageTypeModel m_messageTypeModel;


	public AttachmentAction(Component parent, TagDataStore store, IAttachmentContainer container, MessageFieldNode node, MessageTypeModel messageTypeModel) {
		super(GHMessages.AttachmentAction_addAttach);
		m_store = store;
		m_container = container;
		m_node = node;
		m_messageTypeModel = messageTypeModel;

		// The owning frame is looked up once so every dialog this action opens shares the same
		// parent.
		m_frame = JOptionPane.getFrameForComponent(parent);

		// The enabled state is computed only here, so later changes to the node or model are not
		// re-checked.
		this.setEnabled(X_getEnabledState(node, messageTypeModel));
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		List<MessageFieldNode> processorHierarchy = MessageFieldNodes.getNodeListToRoot(m_node, AttachmentUtils.PROCESSOR_FILTER);

		if(!processorHierarchy.isEmpty()) {
			X_processAttachment(m_node, processorHierarchy.get(0));
		} else {
			X_processConversion();
		}

	}

	private void X_processAttachment(MessageFieldNode node, MessageFieldNode processorNode) {
		NodeFormatterManager nfManager = NodeFormatterManager.getInstance();
		AttachmentProcessorManager apManager = AttachmentProcessorManager.getInstance();
		// The processor is chosen from the formatter of the processor node, not of the node being
		// attached to.
		AttachmentProcessor processor = apManager.getProcessor(nfManager.getAttachmentProcessor(processorNode.getNodeFormatter()));
		AttachmentData attachment = AttachmentUtils.showAttachmentDialog(m_frame, m_store, node);
		// A null result from the dialog leaves the container unchanged.
		if(attachment != null) {
			processor.attach(m_container, node, attachment);
		}
	}

	private void X_processConversion() {
		
		String processorID = AttachmentUtils.showConversionDialog(m_frame, m_node, m_messageTypeModel);
		// A null ID ends the action without converting or attaching anything.
		if(processorID != null) {
			AttachmentProcessor processor = AttachmentProcessorManager.getInstance().getProcessor(processorID);
			MessageFieldNode convert = processor.convert(m_frame, m_container, m_node, m_messageTypeModel);
			if(convert != null) {
				List<MessageFieldNode> processorHierarchy = MessageFieldNodes.getNodeListToRoot(convert, AttachmentUtils.PROCESSOR_FILTER);
				// If the converted node has no processor-filtered ancestor, nothing is attached.
				if(!processorHierarchy.isEmpty()) {
					X_processAttachment(convert, processorHierarchy.get(0));
				}
			}
		}
	}

	// Enabled when the node already lies under an attachment processor, or some processor can convert it.
	private boolean X_getEnabledState(MessageFieldNode node, MessageTypeModel messageTypeModel) {

		if(!MessageFieldNodes.getNodeListToRoot(node, AttachmentUtils.PROCESSOR_FILTER).isEmpty()) {
			return true;
		}

		// Without a model, every processor's canConvert receives null data.
		List<MessageType> data = messageTypeModel != null ? messageTypeModel.getData() : null;

		for (AttachmentProcessor p : AttachmentProcessorManager.getInstance().getAllProcessors()) {
			if (p.canConvert(node, data)) {
				return true;
			}
		}

		return false;
	}

}
