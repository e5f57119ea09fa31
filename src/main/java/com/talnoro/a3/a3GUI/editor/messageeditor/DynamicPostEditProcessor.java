/*
 * After an edit to a message field node, checks whether the node's content still matches a
 * registered node formatter and, if so, reapplies that formatter and runs its post-format action.
 * If the node already holds a saved formatter ID and the detected formatter is missing or
 * different, the user must confirm before anything changes. Declining returns without notifying
 * listeners. The schema provider, node settings, context map and schema wizard context are held
 * from construction and passed on to the formatter call and the post-format action.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardContext;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.a3.a3utils.nodeformatters.PostFormatAction;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class DynamicPostEditProcessor extends PostEditProcessor {
	private final SchemaProvider m_schemaProvider;
	private final MessageFieldNodeSettings m_messageFieldNodeSettings;
	private final ObservableMap m_contextInfo;
	private final ISchemaWizardContext m_schemaContext;

	public DynamicPostEditProcessor(SchemaProvider schemaProvider, MessageFieldNodeSettings messageFieldNodeSettings, ObservableMap contextInfo, ISchemaWizardContext schemaWizardContext) {
		m_schemaProvider = schemaProvider;
		m_messageFieldNodeSettings = messageFieldNodeSettings;
		m_contextInfo = contextInfo;
		m_schemaContext = schemaWizardContext;
	}

	@Override
	public void visit(Component owner, MessageFieldNode node, TagDataStore tags) {
		if (NodeFormatterUtils.canSetNodeFormatter(node)) {
			NodeFormatterManager manager = NodeFormatterManager.getInstance();
			NodeFormatterFeature formatter = manager.getNodeFormatterForContent(node);
			String savedNodeFormatterID = node.getNodeFormatter();
			if (savedNodeFormatterID != null) {
				// Starts as YES so that a saved formatter equal to the detected one goes ahead
				// with no dialog.
				int reply = JOptionPane.YES_OPTION;
				if (formatter == null) {
					reply = JOptionPane.showOptionDialog(owner, MessageFormat.format(GHMessages.DynamicPostEditProcessor_contentNoLongerMatchConfirm1, manager.getName(savedNodeFormatterID)), GHMessages.DynamicPostEditProcessor_contentFormat1,
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { GHMessages.DynamicPostEditProcessor_yesContinue1, GHMessages.DynamicPostEditProcessor_noDoNotApply1 }, GHMessages.DynamicPostEditProcessor_yesContinue2);
				} else if (!savedNodeFormatterID.equals(formatter.getFormatterID())) {
					reply = JOptionPane.showOptionDialog(owner,
							MessageFormat.format(GHMessages.DynamicPostEditProcessor_contentNoLongerMatchConfirm2, manager.getName(savedNodeFormatterID), manager.getName(formatter.getFormatterID())), GHMessages.DynamicPostEditProcessor_contentFormat2, JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE, null, new String[] { GHMessages.DynamicPostEditProcessor_yesContinue3, GHMessages.DynamicPostEditProcessor_noDoNotApply2 }, GHMessages.DynamicPostEditProcessor_yesContinue4);
				}

				// With a custom options array, showOptionDialog returns the chosen index. The
				// first, continue, button gives 0, which equals YES_OPTION. The second button
				// gives 1 and closing the dialog gives -1, and both leave the node untouched.
				if (reply != JOptionPane.YES_OPTION) {
					return;
				}
			}

			if (formatter != null) {
				// The formatter is applied with the given tags, a property listener bound to the
				// context map, and recursive expansion of contents. The returned node replaces the
				// local reference for the rest of the method.
				node = MessageEditorActionUtils.applyFormatterToNode(new ApplyFormatterToNodeParameter(
						formatter.getFormatterID(), m_schemaProvider, m_messageFieldNodeSettings).tags(tags)
						.with(null, new MessageSchemaPropertyListener(m_contextInfo)).recursivelyExpandContents(), node);
				// A null node, a null post-format action or a null runnable each skip the
				// follow-up step silently.
				if (node != null) {
					PostFormatAction action = formatter.getPostFormatAction();
					if (action != null) {
						Runnable run = action.createAction(owner, m_contextInfo, tags, m_schemaContext, node);
						if (run != null) {
							run.run();
						}
					}
				}
			}

			firePostEditProcessOccurred(node);
		}
	}
}
