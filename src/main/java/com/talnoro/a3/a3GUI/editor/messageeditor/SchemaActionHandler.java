/*
 * Builds the right-click popup menu for a message field node and detaches its listeners after use.
 * getPopupMenu records the parent component and tree, then createMenu prepares the shared
 * NodeActionGroup for the node and installs the action listener. It then builds either an editing
 * menu from the overridable createEditMenu hook, or a read-only SchemaViewMenu that the
 * SchemaPopupMenuProvider can extend. When the popup hides, every listening menu item is detached.
 * The nested AddChildMenu and NonEditing subclasses differ only in which NodeActionMenu the
 * editing path creates.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.ListeningNodeActionComponent;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionListener;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.gui.NodeActionMenu;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class SchemaActionHandler
{
    private final MessageFieldNodeSettings m_messageFieldNodeSettings;
    private final MessageTree m_messageTree;

    /**
     * One group is reused for every menu this handler builds; each createMenu call reprocesses it
     * for the current node and gives it the new listener.
     */
    private final NodeActionGroup m_nodeActionGroup = new NodeActionGroup();
    /**
     * Set by each getPopupMenu call, so it is null until the first popup is requested.
     */
    private Component m_parent;

    private final SchemaPopupMenuProvider m_schemaPopupMenuProvider;

    /**
     * Stored and returned exactly as given; null until setSchemaTypes is called.
     */
    private SchemaType[] m_schemaTypes = null;
    /**
     * Set by each getPopupMenu call, so it is null until the first popup is requested.
     */
    private JTree m_tree;

    public SchemaActionHandler(SchemaPopupMenuProvider schemaPopupMenuProvider, MessageFieldNodeSettings messageFieldNodeSettings, MessageTree messageTree)
    {
        m_schemaPopupMenuProvider = schemaPopupMenuProvider;
        m_messageFieldNodeSettings = messageFieldNodeSettings;
        m_messageTree = messageTree;
    }

    /**
     * Hook for the editing path of createMenu. The base class returns a plain NodeActionMenu and
     * the nested subclasses return their own variants. An override may return null, which
     * createMenu and getPopupMenu pass on as "no menu".
     */
    protected NodeActionMenu createEditMenu(MessageFieldNode node)
    {
        return new NodeActionMenu(this, node);
    }

    private NodeActionMenu createMenu(MessageFieldNode node, boolean edit, NodeActionListener actionListener)
    {
        // The group is prepared for this node and given the listener before either kind of menu is
        // constructed.
        getNodeActionGroup().processActions(node);
        getNodeActionGroup().setNodeActionListener(actionListener);

        // Editing menus come only from createEditMenu and get no provider items; the null check
        // lets an override return no menu.
        if (edit)
        {
            NodeActionMenu menu = createEditMenu(node);
            if (menu != null)
            {
                menu.initialiseMenu();
            }
            return menu;
        }

        // The read-only path always builds a menu. Provider items are added only when a node is
        // present, so with a null node the menu holds just the SchemaViewMenu entries.
        NodeActionMenu menu = new SchemaViewMenu(this, node);
        menu.initialiseMenu();
        if (node != null)
        {
            m_schemaPopupMenuProvider.addMenuItems(menu, getParent(), getMessageTree(), node);
        }

        return menu;
    }

    public final MessageFieldNodeSettings getMessageFieldNodeSettings()
    {
        return m_messageFieldNodeSettings;
    }

    public final MessageTree getMessageTree()
    {
        return m_messageTree;
    }

    public NodeActionGroup getNodeActionGroup()
    {
        return m_nodeActionGroup;
    }

    public final Component getParent()
    {
        return m_parent;
    }

    public final JPopupMenu getPopupMenu(Component parent, MessageFieldNode node, boolean isEditable, NodeActionListener actionListener, JTree tree)
    {
        // Both are stored before createMenu runs, because the read-only path passes getParent() to
        // the provider while the menu is being built.
        this.m_parent = parent;
        this.m_tree = tree;
        NodeActionMenu menu = createMenu(node, isEditable, actionListener);
        if (menu != null)
        {
            final JPopupMenu popupMenu = menu.getPopupMenu();
            // The listener belongs to this popup only: it does nothing on show or cancel and
            // detaches item listeners when the popup hides.
            popupMenu.addPopupMenuListener(new PopupMenuListener()
            {
                @Override
                public void popupMenuCanceled(PopupMenuEvent e)
                {
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                {
                    X_removeListeners(popupMenu);
                }

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e)
                {
                }

                // Depth-first: sub-elements are detached before the element itself, so a whole
                // submenu tree is released in one pass; elements that do not listen are only
                // traversed.
                private void X_removeListeners(MenuElement menuItem)
                {
                    MenuElement[] elements = menuItem.getSubElements();
                    for (int i = 0; i < elements.length; i++)
                    {
                        X_removeListeners(elements[i]);
                    }

                    if (menuItem instanceof ListeningNodeActionComponent)
                    {
                        ((ListeningNodeActionComponent) menuItem).removeListener();
                    }
                }
            });

            return popupMenu;
        }

        // Reached only when the editing path's createEditMenu returned null.
        return null;
    }

    public final SchemaPopupMenuProvider getSchemaPopupMenuProvider()
    {
        return m_schemaPopupMenuProvider;
    }

    public final JTree getTree()
    {
        return m_tree;
    }

    public final void setSchemaTypes(SchemaType[] schemaTypes)
    {
        this.m_schemaTypes = schemaTypes;
    }

    public final SchemaType[] getSchemaTypes()
    {
        return m_schemaTypes;
    }

    /**
     * Handler whose editing menu is NodeActionMenu.AddChildMenu; the read-only path is unchanged,
     * and the final override stops further subclasses from changing it.
     */
    public static class AddChildMenu extends SchemaActionHandler
    {
        public AddChildMenu(SchemaPopupMenuProvider schemaPopupMenuProvider, MessageFieldNodeSettings messageFieldNodeSettings, MessageTree messageTree)
        {
            super(schemaPopupMenuProvider, messageFieldNodeSettings, messageTree);
        }

        @Override
        protected final NodeActionMenu createEditMenu(MessageFieldNode node)
        {
            return new NodeActionMenu.AddChildMenu(this, node);
        }
    }

    /**
     * Handler whose editing menu is NodeActionMenu.NonEditing; the read-only path is unchanged,
     * and the final override stops further subclasses from changing it.
     */
    public static class NonEditing extends SchemaActionHandler
    {
        public NonEditing(SchemaPopupMenuProvider schemaPopupMenuProvider, MessageFieldNodeSettings messageFieldNodeSettings, MessageTree messageTree)
        {
            super(schemaPopupMenuProvider, messageFieldNodeSettings, messageTree);
        }

        @Override
        protected final NodeActionMenu createEditMenu(MessageFieldNode node)
        {
            return new NodeActionMenu.NonEditing(this, node);
        }
    }
}
