package com.talnoro.node;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JTree;

/**
 * Base of the popup menus of node actions shown over a tree. Subclasses add the actions; the
 * popup is taken with getPopupMenu.
 */
public abstract class NodeActionMenu extends JMenu {

    private static final long serialVersionUID = 1L;

    private final transient NodeActionGroup m_actions;
    private final JTree m_tree;
    private final Component m_parent;

    protected NodeActionMenu(NodeActionGroup actions, JTree tree, Component parent) {
        m_actions = actions;
        m_tree = tree;
        m_parent = parent;
    }

    /**
     * Builds the entries that are not built by the constructor; by default there are none.
     */
    public void initialiseMenu() {
    }

    /**
     * Adds the expand all and collapse all actions.
     */
    protected final void buildExpandOptions(NodeActionGroup actions) {
        addNodeAction(actions.getAction(NodeActionType.EXPAND_ALL));
        addNodeAction(actions.getAction(NodeActionType.COLLAPSE_ALL));
    }

    protected final void addNodeAction(NodeAction action) {
        addNodeAction(this, action);
    }

    protected final void addNodeAction(JMenu menu, NodeAction action) {
        menu.add(new NodeActionMenuItem(action, getNodeActionGroup()));
    }

    protected final NodeActionGroup getNodeActionGroup() {
        return m_actions;
    }

    protected final JTree getTree() {
        return m_tree;
    }

    protected final Component getParentComponent() {
        return m_parent;
    }
}
