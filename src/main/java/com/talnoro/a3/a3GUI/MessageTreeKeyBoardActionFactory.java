/*
 * Binds the message tree's keyboard shortcuts (copy, cut, paste and delete) to the same node
 * action listeners that its popup menu runs. A shortcut acts only when the selected node
 * supports the action, as the menu entry would be enabled.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionType;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

class MessageTreeKeyBoardActionFactory {

    private final MessageTree m_tree;

    MessageTreeKeyBoardActionFactory(MessageTree tree) {
        m_tree = tree;
    }

    /**
     * Puts the shortcuts into the tree's focused input map and its action map, replacing the
     * table's own copy, cut and paste bindings.
     */
    void buildActionMaps() {
        int control = KeyUtils.getPortableControlDownMask();
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_C, control), GHMessages.MessageTreeKeyBoardActionFactory_copy, NodeActionType.COPY);
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_X, control), NodeActionType.CUT.getDisplayName(), NodeActionType.CUT);
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_V, control), NodeActionType.PASTE.getDisplayName(), NodeActionType.PASTE);
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), NodeActionType.DELETE.getDisplayName(), NodeActionType.DELETE);
    }

    private void bind(KeyStroke key, String name, final NodeActionType type) {
        InputMap inputMap = m_tree.getInputMap(MessageTree.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = m_tree.getActionMap();
        inputMap.put(key, name);
        actionMap.put(name, new AbstractAction(name) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                MessageFieldNode node = m_tree.getSelectedNode();
                if (node != null && m_tree.isEnabled()) {
                    m_tree.setActionState(node);
                    if (node.isActionSupported(type)) {
                        m_tree.actionPerformed(new NodeActionEvent(m_tree, new NodeAction(type), 0));
                    }
                }
            }
        });
    }
}
