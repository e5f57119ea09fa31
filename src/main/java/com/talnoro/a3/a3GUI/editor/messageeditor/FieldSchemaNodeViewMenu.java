/*
 * Builds the read-only popup for a message field node. It holds a contents submenu with the view
 * action and, for the current tree selection, a field launch menu. NodeViewMenu adds the copy and
 * expand entries after it.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionType;
import com.talnoro.treemodel.fieldLauncher.FieldLauncher;
import com.talnoro.treemodel.fieldLauncher.FieldLauncherValueProvider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.tree.TreePath;

public class FieldSchemaNodeViewMenu extends NodeViewMenu {

    public FieldSchemaNodeViewMenu(SchemaActionHandler handler,
            MessageFieldNode node) {
        super(handler.getNodeActionGroup(), node, handler.getTree(),
                handler.getParent());
    }

    /**
     * Runs from the NodeViewMenu constructor, before this class's constructor body finishes.
     */
    @Override
    protected void buildViewOptions(NodeActionGroup actions, MessageFieldNode node) {
        JMenu contentsMenu = new JMenu(
                GHMessages.FieldSchemaNodeViewMenu_contents);
        addNodeAction(contentsMenu, actions.getAction(NodeActionType.VIEW));

        // False only when node is null, in which case just the view action is shown.
        if (node instanceof MessageFieldNode) {
            // No selection gives an empty array. Each selected path must end in a MessageFieldNode
            // or the cast throws.
            TreePath[] paths = getTree().getSelectionPaths();
            MessageFieldNode[] selectedNodes = paths == null ?
                    new MessageFieldNode[0]
                    : new MessageFieldNode[paths.length];
            for (int i = 0; i < selectedNodes.length; i++) {
                selectedNodes[i] = (MessageFieldNode) paths[i]
                        .getLastPathComponent();
            }

            List<FieldLauncherValueProvider> list = new ArrayList<FieldLauncherValueProvider>();

            // Message nodes are skipped, so selecting only messages adds no launch menu.
            for (int i = 0; i < selectedNodes.length; i++) {
                if (selectedNodes[i].isMessage()) {
                    continue;
                }

                list.add(new MessageFieldNodeFieldLauncherProvider(
                        selectedNodes[i], getTree()));
            }

            if (list.size() > 0) {
                contentsMenu.add(FieldLauncher.getLaunchMenu(list,
                        getParentComponent()));
            }
        }

        // The contents submenu and its separator come before the copy entry that NodeViewMenu
        // adds.
        add(contentsMenu);
        addSeparator();
    }
}
