/*
 * Opens the schema wizard on a single field of the message tree and supplies the callback that
 * runs once the wizard completes. When run, the evaluation may first move from the given node up
 * to its parent. If the resulting node is expanded, it reads the schema name and root ID of that
 * node's first child and passes them to the wizard as preselections. The callback is built only
 * after this step, so it targets the same node the wizard was opened on.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard;

import java.awt.Component;

import org.eclipse.core.runtime.IProgressMonitor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.AbstractSchemaWizardAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.schema.SchemaProperties;

/**
 * Starts the schema wizard on a leaf node in the message tree. If the node is expanded,
 * the schema and root of its first child are passed to the wizard as preselection.
 *
 */
public class FieldSchemaWizardAction extends AbstractSchemaWizardAction  {

	
	/**
	 * 
	 * @param messageTree the message tree from which this action originates.
	 * @param node the node that is associated with message and the start point for the apply
	 * action.
	 */
	public FieldSchemaWizardAction(MessageTree messageTree, Envelope<MessageFieldNode> message, MessageFieldNode node, ISchemaWizardRunner schemaPopupMenuProvider) {
		// Uses the default callback, which applies the wizard's formatter to the node.
		super(messageTree, message, node, schemaPopupMenuProvider, new BaseEvaluation());
	}


	public FieldSchemaWizardAction(MessageTree messageTree, Envelope<MessageFieldNode> message, MessageFieldNode node, ISchemaWizardRunner schemaPopupMenuProvider, ISchemaWizardApplyAction applyAction) {
		// The caller's callback replaces the default; whatever node the wizard ends up on, this
		// exact callback is the one run.
		super(messageTree, message, node, schemaPopupMenuProvider, new BaseEvaluation(applyAction));
	}


	public static class BaseEvaluation implements Evaluation {

		/**
		 * Builds the apply callback from the final tree, node and message, after runWizard has
		 * possibly replaced the node with its parent.
		 */
		interface FollowedBy {
			public ISchemaWizardApplyAction then(MessageTree messageTree, MessageFieldNode node, Envelope<MessageFieldNode> message);
		}
		
		private final FollowedBy followBy;

		protected BaseEvaluation() {
			this(new FollowedBy() {
				@Override
				public ISchemaWizardApplyAction then(final MessageTree messageTree, final MessageFieldNode node, final Envelope<MessageFieldNode> message) {
					return new ISchemaWizardApplyAction() {
						@Override
						public boolean apply(IProgressMonitor monitor, Component parent, ApplyFormatterToNodeParameter format, SchemaProperties schemaProperties, Boolean forceRetainData, boolean applyToSimilar) {
							// Configures the formatter before it is applied: data retention
							// follows forceRetainData, contents expand recursively, errors are
							// shown against the tree, and tags come from the tree's tag store.
							format.retainData(forceRetainData)
								.recursivelyExpandContents()
								.withErrorsShown(messageTree)
								.with(schemaProperties, new MessageSchemaPropertyListener(messageTree))
								.tags(messageTree.getTagDataStore());
							
							// A null message passes a null header. The callback reports success
							// only when applyFormatterToNode returns a non-null result.
							if (MessageEditorActionUtils.applyFormatterToNode(format, node, message == null ? null : message.getHeader()) != null) {
								return true;
							}
							
							return false;
						}
					};
				}
			});
		}

		private BaseEvaluation(final ISchemaWizardApplyAction applyAction) {
			this(new FollowedBy() {
				@Override
				public ISchemaWizardApplyAction then(MessageTree messageTree, MessageFieldNode node, Envelope<MessageFieldNode> message) {
					return applyAction;
				}
			});
		}

		private BaseEvaluation(FollowedBy followBy) {
			this.followBy = followBy;
		}

		@Override
		public boolean runWizard(ISchemaWizardRunner schemaPopupMenuProvider, MessageFieldNode node, MessageTree messageTree,
			Envelope<MessageFieldNode> message) {
		String schemaName = null;
		String rootID = null;
	
		// Reassigning the parameter means the parent, not the child, is what later reaches
		// followBy.then and the runner.
		if (FieldExpanderUtils.isParentExpanded(node)) {
			node = node.getParent();
		}
	
		// Preselection is read only from an expanded node with children. In every other case both
		// values stay null and the wizard opens without a preselection.
		if (MessageFieldNodes.isExpanded(node) && node.getChildCount() != 0) {
			MessageFieldNode childNode = node.getChild(0);
	
			if (childNode != null) {
				schemaName = childNode.getSchemaName();
	
	
				
				// A child with a schema name but no associated definition yields a schema name and
				// a null root ID.
				if (childNode.getAssocDef() != null) {
					rootID = childNode.getAssocDef().getID();
				}
			}
		}
		
		// Returns whatever the runner reports, so the NONE runner always makes this false.
		return schemaPopupMenuProvider.runSchemaWizardOnLeaf(followBy.then(messageTree, node, message), messageTree, node, schemaName,
				rootID, message);
	}
	
	}
}
