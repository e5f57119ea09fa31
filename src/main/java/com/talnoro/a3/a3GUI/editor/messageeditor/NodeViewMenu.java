/*
 * Base for read-only popups. It builds the view section, then copy and expand entries, all within
 * the constructor.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionMenu;
import com.talnoro.node.NodeActionType;

import java.awt.Component;

import javax.swing.JTree;

public abstract class NodeViewMenu extends NodeActionMenu {


    public NodeViewMenu(NodeActionGroup actions, MessageFieldNode node, JTree tree, Component parent) {

        super(actions, tree, parent);
        // Subclass overrides run here, before their own constructors finish, so they must not rely
        // on subclass fields.
        buildViewOptions(actions, node);
        addNodeAction(actions.getAction(NodeActionType.COPY));
        addSeparator();
        buildExpandOptions(actions);
    }

    protected abstract void buildViewOptions(NodeActionGroup actions, MessageFieldNode node);
}
