/*
 * Builds the right-click popup menu for a message field node shown in a tree, in either edit or
 * view mode. getPopupMenu stores the invoker and tree in fields and then calls createMenu.
 * createMenu loads the node into the one shared action group, hands it the listener and picks the
 * edit or view menu. The menu is initialised and its popup returned with a listener that, once the
 * popup hides, detaches listeners from every ListeningNodeActionComponent inside it. Subclasses
 * can override the menu factories and read getParent and getTree, which hold values only after
 * getPopupMenu has run.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.ListeningNodeActionComponent;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionListener;
import com.talnoro.node.NodeActionMenu;
import com.talnoro.node.NodeViewMenu;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class INodeActionHandler {

    /**
     * Any Mode other than the two Modes constants makes createMenu return null, so getPopupMenu
     * returns null too.
     */
    public interface Mode {}

    public enum Modes implements Mode {
        EDIT, VIEW
    }

    /**
     * One group serves every menu this handler builds; each createMenu call reprocesses it for the
     * new node and replaces its listener.
     */
    private final NodeActionGroup m_nodeActionGroup = new NodeActionGroup();

    private JTree m_tree;
    private Component m_parent;

    public final JPopupMenu getPopupMenu(Component invoker, int x, int y, MessageFieldNode node, Mode mode, NodeActionListener listener, JTree tree) {
        // Set before createMenu because createEditMenu and createViewMenu read these fields.
        m_parent = invoker;
        m_tree = tree;
        NodeActionMenu menu = createMenu(node, mode, listener);

        if (menu != null) {
            menu.initialiseMenu();
        }

        if (menu != null) {
            final JPopupMenu popupMenu = menu.getPopupMenu();
            popupMenu.addPopupMenuListener(new PopupMenuListener() {

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    removeListeners(popupMenu);
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                }

                // Depth-first walk: sub-elements are cleared before the element itself, so nested
                // submenus release their listeners as well.
                private void removeListeners(MenuElement menuItem) {
                    MenuElement[] elements = menuItem.getSubElements();
                    for (int i = 0; i < elements.length; i++) {
                        removeListeners(elements[i]);
                    }

                    if (menuItem instanceof ListeningNodeActionComponent) {
                        ((ListeningNodeActionComponent) menuItem).removeListener();
                    }
                }
            });
            return popupMenu;
        }

        return null;
    }

    protected final Component getParent() {
        return m_parent;
    }

    protected final JTree getTree() {
        return m_tree;
    }

    protected NodeActionMenu createMenu(MessageFieldNode node, Mode mode, NodeActionListener listener) {
        NodeActionMenu menu = null;

        // The group is prepared for this node before either menu is built from it.
        getNodeActionGroup().processActions(node);
        getNodeActionGroup().setNodeActionListener(listener);

        if (mode == Modes.EDIT) {
            menu = createEditMenu(node);

        } else if (mode == Modes.VIEW) {
            menu = createViewMenu(node);
        }
        return menu;
    }

    protected NodeActionMenu createEditMenu(MessageFieldNode node) {
        return new NodeEditMenu(getNodeActionGroup(), node, null, m_tree, false, getParent());
    }

    protected NodeActionMenu createViewMenu(MessageFieldNode node) {
        return new NodeViewMenu(getNodeActionGroup(), node, m_tree, getParent());
    }

    protected NodeActionGroup getNodeActionGroup() {
        return m_nodeActionGroup;
    }
}
