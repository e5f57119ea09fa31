/*
 * Base for message-tree edit popups. It keeps the schema types and the basic flag, and builds its
 * sections in a fixed order once initialiseMenu runs. Subclasses supply the add options and may
 * extend the edit, move and transfer sections.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.node.INode;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionMenu;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.SchemaType;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JTree;

public abstract class NodeEditMenu extends NodeActionMenu {
	
    /**
     * Static and shared by all edit menus; FieldSchemaNodeEditMenu adds the quick tag actions only
     * while this is true.
     */
    public static boolean s_canTag = true;
	
    /**
     * May be null; FieldSchemaNodeEditMenu passes null when neither the handler nor the node's
     * association gives types.
     */
    private SchemaType[] m_schemaTypes;

    private boolean m_isBasic;

    private final NodeActionGroup m_actions;
    /**
     * Must be non-null; buildMenu calls getChildCount on it.
     */
    private final MessageFieldNode m_node;

    //node can not be null
    public NodeEditMenu(NodeActionGroup actions, MessageFieldNode node,
            SchemaType[] schemaTypes, JTree tree, boolean isBasic,
            Component parent) {
        super(actions, tree, parent);

        setSchemaTypes(schemaTypes);
        setBasic(isBasic);

        m_actions = actions;
        m_node = node;
    }

    /**
     * The menu content is built only here, not in the constructor, so a subclass's overrides run
     * after its fields are set.
     */
    @Override
    public final void initialiseMenu() {
    	buildMenu(m_actions, m_node);
    }
    
    /**
     * Sections are added in order: edit, add, move, transfer, then expand.
     */
    protected void buildMenu(NodeActionGroup actions, INode node) {
        buildEditOptions(actions, node);
        buildAddOptions(actions, node);
        buildMoveOptions(actions, node);
        buildTransferOptions(actions, node);

        // Expand options are skipped for leaves, since there is nothing to expand.
        if (node.getChildCount() > 0) {
            addSeparator();
            buildExpandOptions(actions);
        }
    }

    /**
     * Subclasses that override this should call super so that EDIT stays the first entry.
     */
    protected void populateEditOptionsMenu(JMenu menu, NodeActionGroup actions, INode node) {
        addNodeAction(menu, actions.getAction(NodeActionType.EDIT));
    }

    /**
     * Wraps the populated entries in one contents submenu, followed by a separator.
     */
    protected void buildEditOptions(NodeActionGroup actions, INode node) {
        JMenu contentsMenu = new JMenu(GHMessages.NodeEditMenu_contents);
        populateEditOptionsMenu(contentsMenu, actions, node);
        add(contentsMenu);
        addSeparator();
    }

    protected abstract void buildAddOptions(NodeActionGroup actions, INode node);

    protected void buildTransferOptions(NodeActionGroup actions, INode node) {
        // -- Transfer options --
        addNodeAction(actions.getAction(NodeActionType.CUT));
        addNodeAction(actions.getAction(NodeActionType.COPY));
        addNodeAction(actions.getAction(NodeActionType.PASTE));
    }

    protected void buildMoveOptions(NodeActionGroup actions, INode node) {
        // -- Move options --
        addNodeAction(actions.getAction(NodeActionType.MOVE_UP));
        addNodeAction(actions.getAction(NodeActionType.MOVE_DOWN));
        addNodeAction(actions.getAction(NodeActionType.DELETE));

        addSeparator();
    }
    
    public final SchemaType[] getSchemaTypes() {
        return m_schemaTypes;
    }

    public final void setSchemaTypes(SchemaType[] schemaTypes) {
        m_schemaTypes = schemaTypes;
    }

    public final boolean isBasic() {
        return m_isBasic;
    }

    public final void setBasic(boolean isBasic) {
        m_isBasic = isBasic;
    }

}
