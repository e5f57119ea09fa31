package com.talnoro.node;

import java.awt.Component;

import javax.swing.JTree;

/**
 * The popup of a tree that cannot be changed: view, copy, then expand and collapse all.
 */
public class NodeViewMenu extends NodeActionMenu {

    private static final long serialVersionUID = 1L;

    public NodeViewMenu(NodeActionGroup actions, INode<?> node, JTree tree, Component parent) {
        super(actions, tree, parent);
        addNodeAction(actions.getAction(NodeActionType.VIEW));
        addNodeAction(actions.getAction(NodeActionType.COPY));
        addSeparator();
        buildExpandOptions(actions);
    }
}
