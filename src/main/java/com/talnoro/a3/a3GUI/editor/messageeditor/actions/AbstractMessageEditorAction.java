/*
 * Base for message-editor Swing actions that bind a display name to one message tree and one field
 * node, fixed at construction and read by subclasses through final getters.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;

import javax.swing.AbstractAction;

public abstract class AbstractMessageEditorAction extends AbstractAction {

	private final MessageFieldNode m_node;
	private final MessageTree m_tree;

	public AbstractMessageEditorAction(String actionName, MessageTree tree, MessageFieldNode node) {
		super(actionName);
		m_node = node;
		m_tree = tree;

	}

	protected final MessageFieldNode getNode() {
		return m_node;
	}

	protected final MessageTree getTree() {
		return m_tree;
	}

}
