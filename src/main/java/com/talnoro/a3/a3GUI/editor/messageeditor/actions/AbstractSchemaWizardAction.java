/*
 * Swing action that runs a schema wizard against one field node and refreshes the message tree
 * only when the wizard reports success. The click handler and run share one path, so the action
 * also works as a Runnable. The evaluation passed in is first adapted through
 * FilterMessageFieldNodes for the node, and the adapted evaluation does the actual work.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FilterMessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class AbstractSchemaWizardAction extends AbstractMessageEditorAction implements Runnable {
	private final ISchemaWizardRunner m_schemaPopupMenuProvider;
	private final Evaluation m_evaluation;
	private final Envelope<MessageFieldNode> m_message;
	
	/**
	 * Strategy that performs the wizard; its boolean result decides whether the tree is refreshed
	 * afterwards.
	 */
	public interface Evaluation {
		boolean runWizard(ISchemaWizardRunner popupMenuProvider, MessageFieldNode updatedNode, MessageTree messageTree, Envelope<MessageFieldNode> message);
	}
	
	public AbstractSchemaWizardAction(MessageTree messageTree, Envelope<MessageFieldNode> message, MessageFieldNode node, 
															ISchemaWizardRunner schemaPopupMenuProvider,
															Evaluation evaluation) {
		super(GHMessages.AbstractSchemaWizardAction_schema, messageTree, node);
		m_schemaPopupMenuProvider = schemaPopupMenuProvider;
		m_evaluation = evaluation;
		m_message = message;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		run();
	}

	@Override
	public final void run() {
		
		//Use the parent for the tree update if it has field expander properties.
		MessageFieldNode workaround = getNode(); 
		// The refresh target moves up one level when the parent carries field expander properties,
		// while the wizard itself still receives the selected node.
		if (workaround.getParent() != null && workaround.getParent().getFieldExpanderProperties() != null){
			workaround = workaround.getParent();
		}
		boolean success = FilterMessageFieldNodes.adapt(getNode(), m_evaluation).runWizard(m_schemaPopupMenuProvider, getNode(), getTree(), m_message);
		if(success) {
			MessageEditorActionUtils.updateMessageTree(getTree(), workaround, success);
		}
	}
	
	/**
	 * Builds a plain action with the same label that only delegates to the given runnable.
	 */
	public static AbstractAction createSchemaEllipsisAction(final Runnable r) {
		return new AbstractAction(GHMessages.AbstractSchemaWizardAction_schema) {
			@Override public void actionPerformed(ActionEvent e) {
				r.run();
			}
		};
	}
}
