/*
 * Read-only schema context menu. initialiseMenu adds a Contents submenu with view and launch
 * entries, a schema type selection menu, a copy entry and expand options, in that order and split
 * by separators. Launch entries come from the tree's current selection, not just the node the menu
 * was opened on.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.gui.NodeActionMenu;
import com.talnoro.treemodel.fieldLauncher.FieldLauncher;
import com.talnoro.treemodel.fieldLauncher.FieldLauncherValueProvider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.tree.TreePath;

public class SchemaViewMenu extends NodeActionMenu
{
    public SchemaViewMenu(SchemaActionHandler schemaActionHandler, MessageFieldNode node)
    {
        super(schemaActionHandler, node);
    }

    @Override
    public void initialiseMenu()
    {
        buildViewOptions(getNodeActionGroup(),getNode());
        buildTransferOptions(getNodeActionGroup(),getNode());
        addSeparator();
        buildExpandOptions(getNodeActionGroup());
    }

    @Override
    protected void buildTransferOptions(NodeActionGroup nodeActionGroup, MessageFieldNode node)
    {
        // COPY is the only transfer option added.
        addNodeAction(nodeActionGroup.getAction(NodeActionType.COPY));
    }

    protected void buildViewOptions(NodeActionGroup nodeActionGroup, MessageFieldNode node)
    {
        JMenu contentsMenu = new JMenu(GHMessages.FieldSchemaNodeViewMenu_contents);

        addNodeAction(contentsMenu, nodeActionGroup.getAction(NodeActionType.VIEW));
        
        // The check fails only for a null node, leaving the submenu with just the VIEW action.
        if (node instanceof MessageFieldNode)
        {
            TreePath[] selectionPaths = getTree().getSelectionPaths();
            MessageFieldNode[] contentLayoutNodes;
            // No selection gives an empty array and therefore no launch menu.
            if (selectionPaths == null)
            {
                contentLayoutNodes = new MessageFieldNode[0];
            }
            else
            {
                contentLayoutNodes = new MessageFieldNode[selectionPaths.length];
            }

            for (int i = 0; i < contentLayoutNodes.length; i++)
            {
                // Every selected path is assumed to end in a MessageFieldNode.
                contentLayoutNodes[i] = (MessageFieldNode) selectionPaths[i].getLastPathComponent();
            }

            List<FieldLauncherValueProvider> nodeLayoutViewProviders = new ArrayList<FieldLauncherValueProvider>();
            for (int i = 0; i < contentLayoutNodes.length; i++)
            {
                // Message nodes are skipped: selecting one message and two fields gives two launch
                // providers.
                if (!contentLayoutNodes[i].isMessage())
                {
                    nodeLayoutViewProviders.add(new MessageFieldNodeFieldLauncherProvider(contentLayoutNodes[i], getTree()));
                }
            }

            if (nodeLayoutViewProviders.size() > 0)
            {
                contentsMenu.add(FieldLauncher.getLaunchMenu(nodeLayoutViewProviders, getParentComponent()));
            }
        }
        add(contentsMenu);
        addSeparator();

        // The select-type menu is told whether the node's schema name resolves in the schema
        // provider.
        add(buildSchemaSelectTypeMenu(getNode(), getSchemaProvider().getSchema(getNode().getSchemaName())!=null));

        addSeparator();
    }

}
