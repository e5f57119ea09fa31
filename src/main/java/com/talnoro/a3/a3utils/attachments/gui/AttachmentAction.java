/*
 * Adds an attachment to a message field node, first offering a format conversion when no processor
 * node is found for it. actionPerformed walks from the node toward the root with
 * AttachmentUtils.PROCESSOR_FILTER. If a processor node is found, X_processAttachment resolves an
 * AttachmentProcessor from that node's formatter, shows the attachment dialog and attaches the
 * result. Otherwise X_processConversion lets the user pick a processor, converts the node, and
 * then re-enters the attachment path on the converted node. After a successful attach, the
 * optional PostEditProcessor visits the new node.
 */
package com.talnoro.a3.a3utils.attachments.gui;

import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.attachments.AttachmentData;
import com.talnoro.a3.a3utils.attachments.AttachmentProcessor;
import com.talnoro.a3.a3utils.attachments.AttachmentProcessorManager;
import com.talnoro.a3.a3utils.attachments.AttachmentUtils;
import com.talnoro.a3.a3utils.attachments.IAttachmentContainer;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeModel;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class AttachmentAction extends AbstractAction {
	private final TagDataStore m_store;
	private final IAttachmentContainer m_container;
	private final MessageFieldNode m_node;
	private final Window m_frame;
	private final MessageTypeModel m_messageTypeModel;
	private final PostEditProcessor m_postEditProcessor;

	public AttachmentAction(Component parent, PostEditProcessor postEditProcessor, TagDataStore store, IAttachmentContainer container, MessageFieldNode node, MessageTypeModel messageTypeModel) {
		super(GHMessages.AttachmentAction_addAttach);
		m_store = store;
		m_container = container;
		m_node = node;
		m_messageTypeModel = messageTypeModel;
		m_postEditProcessor = postEditProcessor;
		m_frame = GeneralGUIUtils.getWindowForParent(parent);

		// The enabled state mirrors the two paths of actionPerformed: a processor node above the
		// node, or at least one processor able to convert it. It is computed only here, from the
		// node as it stands at construction.
		setEnabled(X_getEnabledState(node,messageTypeModel));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only get(0), the first entry of the filtered list, is used as the processor node; an
		// empty list means no processor applies and conversion is offered instead.
		List<MessageFieldNode> processorHierarchy = MessageFieldNodes.getNodeListToRoot(m_node, AttachmentUtils.PROCESSOR_FILTER);

		if (!processorHierarchy.isEmpty()) {
			X_processAttachment(m_node, processorHierarchy.get(0));
		} else {
			X_processConversion();
		}
	}

	private void X_processAttachment(MessageFieldNode node, MessageFieldNode processorNode) {
		NodeFormatterManager nfManager = NodeFormatterManager.getInstance();
		AttachmentProcessorManager apManager = AttachmentProcessorManager.getInstance();
		// Two-step lookup: the node formatter maps to a processor ID, and the processor manager
		// maps that ID to the processor instance.
		AttachmentProcessor processor = apManager.getProcessor(nfManager.getAttachmentProcessor(processorNode.getNodeFormatter()));

		// A null result means the dialog was cancelled or reading the file failed; the failure has
		// already been shown to the user, so nothing more is done.
		AttachmentData attachment = AttachmentGUIUtils.showAttachmentDialog(m_frame, m_store, node);
		if (attachment != null) {
			MessageFieldNode attachmentNode = processor.attach(m_container, node, attachment);
			// The attach may yield no node, and the post-edit processor is optional, so either
			// null skips the post-edit visit.
			if (attachmentNode != null && m_postEditProcessor != null) {
				m_postEditProcessor.visit(m_frame, attachmentNode, m_store);
			}
		}
	}

	private void X_processConversion(){
		// Null when the user cancels the conversion dialog.
		String processorID = AttachmentGUIUtils.showConversionDialog(m_frame, m_node, m_messageTypeModel);
		if (processorID != null) {
			AttachmentProcessor processor = AttachmentProcessorManager.getInstance().getProcessor(processorID);
			MessageFieldNode convert = processor.convert(m_frame, m_container, m_node, m_messageTypeModel);
			if(convert!=null){
				// The converted node is searched again; if it still has no processor node, the
				// conversion stands but no attachment dialog is shown.
				List<MessageFieldNode> processorHierarchy = MessageFieldNodes.getNodeListToRoot(convert, AttachmentUtils.PROCESSOR_FILTER);
				if (!processorHierarchy.isEmpty()) {
					X_processAttachment(convert, processorHierarchy.get(0));
				}
			}
		}
	}

	private boolean X_getEnabledState(MessageFieldNode node, MessageTypeModel messageTypeModel) {
		List<MessageFieldNode> processorHierarchy = MessageFieldNodes.getNodeListToRoot(node, AttachmentUtils.PROCESSOR_FILTER);
		if(!processorHierarchy.isEmpty()) 
			return true;
		// Without a model, null is passed to canConvert as the list of message types.
		List<MessageType> data = null;
		if(messageTypeModel!=null){
			data = messageTypeModel.getData();
		}
		// The first processor that reports it can convert is enough to enable the action.
		for(AttachmentProcessor p : AttachmentProcessorManager.getInstance().getAllProcessors()){
			if(p.canConvert(node, data))
				return true;
		}
		return false;
	}
}
