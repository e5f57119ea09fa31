/*
 * Swing action that clears every selected node in a message tree and refreshes the tree for each
 * one.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.nls.GHMessages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ClearAction extends AbstractAction {

    private final MessageTree m_messageTree;

    public ClearAction(MessageTree messageTree) {
        super(GHMessages.ClearAction_clear);

        // Rejected up front because the tree is only read later, when the action fires.
        if (messageTree == null) {
            throw new IllegalArgumentException("@param m_messageTree cannot be null");
        }

        m_messageTree = messageTree;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MessageFieldNode[] nodes = m_messageTree.getSelectedNodes();

        // An empty selection does nothing; each node is cleared and refreshed before the next one
        // is processed.
        for (MessageFieldNode selectedNode : nodes) {
            MessageFieldNodes.clear(selectedNode);
            MessageEditorActionUtils.updateMessageTree(m_messageTree, selectedNode, false);
        }
    }
}
