/*
 * Turns node action types from the message tree into listener objects that carry out each action
 * on the current message tree. Every listener is an inner class that reads the tree from the
 * shared provider each time it runs rather than holding it, so it acts on whatever tree the
 * provider then returns. Most listeners read the tree's selected node or nodes and hand the work
 * to the action object carried by the event or to a tree method. They then reload or update the
 * tree model, or reapply expansion and selection, so the view matches the changed nodes. Cut and
 * paste instead fire Swing's clipboard actions with the tree as event source.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.MessageTreeFieldEditorFrame.Mode;
import com.talnoro.a3.a3GUI.editor.messageeditor.CollapseFieldAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.ExportXMLAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.ImportXMLAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaChildAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaTypeAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.ValidateSchemaAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ClearAction;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.lang.Provider;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionListener;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.AssocDef;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.TreePathSnapShot;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;

public class MessageTreeNodeActionFactory {
    
    /**
     * The factory's only state, never null after construction; listeners call get() when they run,
     * often several times in one action, instead of caching the tree.
     */
    private final Provider<? extends MessageTree> m_messageTreeProvider;

    public MessageTreeNodeActionFactory(final Provider<? extends MessageTree> messageTreeProvider)
    {
        super();
        // Rejecting null here lets every listener call the provider without checking it first.
        if (messageTreeProvider == null) {
            throw new IllegalArgumentException("@param messageTree cannot be null");
        }
        m_messageTreeProvider = messageTreeProvider;
    }

    /**
     * Returns a {@link NodeActionListener} for a given {@link NodeActionEvent}.
     * @param event
     *            A node action event.
     * @return a listener for the given action (or <code>null</code> if no such
     *         listener exists or if the event is not of the correct event type).
     */
    public NodeActionListener getNodeActionListener(NodeActionEvent event)
    {
        final NodeAction action = event.getAction();
        // Only events with ID 0 that carry an action are dispatched; any other event gets null, as
        // an unmapped type does.
        if (action != null && event.getEventID() == 0) {
            return getNodeActionListener(action.getType());
        }
        return null;
    }

    /**
     * Returns a {@link NodeActionListener} for a given {@link NodeActionType}.
     * @param type
     *            A node action event type.
     * @return a listener for the given action (or <code>null</code> if no such
     *         listener exists).
     */
    public NodeActionListener getNodeActionListener(NodeActionType type)
    {
        // Each call builds a fresh listener, so none keeps state between actions. EDIT and VIEW
        // share one listener, as do QUICK_TAG and QUICK_TAG_FULL, which later reads the type to
        // tell them apart. INSERT_SIBLING maps to the listener that appends a child under the
        // selected node. A null type throws NullPointerException, as any switch on a null enum
        // does.
        switch (type) {
        case ADD_SIBLING:
            return new AddSiblingAction();
        case INSERT_SIBLING:
            return new AddChildNodeAction();
        case DELETE:
            return new DeleteNodeAction();
        case EDIT:
        case VIEW:
            return new OpenOrViewNodeAction();
        case MOVE_DOWN:
            return new MoveDownNodeAction();
        case MOVE_UP:
            return new MoveUpNodeAction();
        case COPY:
            return new CopyNodeAction();
        case CUT:
            return new CutNodeAction();
        case PASTE:
            return new PasteNodeAction();
        case QUICK_TAG:
        case QUICK_TAG_FULL:
            return new QuickTagNodeAction();
        case EXPAND_ALL:
            return new ExpandAllNodeAction();
        case COLLAPSE_ALL:
            return new CollapseAllNodeAction();
        case SELECT_SCHEMA_CHILD:
            return new SelectSchemaNodeAction();
        case COLLAPSE_FIELD_SCHEMA:
            return new CollapseFieldSchemaNodeAction();
        case SELECT_TYPE:
            return new SelectTypeNodeAction();
        case VALIDATE_SCHEMA:
            return new ValidateSchemaNodeAction();
        case IMPORT_XML:
            return new ImportXMLNodeAction();
        case EXPORT_XML:
            return new ExportXMLNodeAction();
        case CLEAR_CONTENTS:
            return new ClearContentsNodeAction();
        // Types without a listener give null, so callers must handle a missing listener.
        default:
            return null;
        }
    }

    /**
     * The event's action must be a ValidateSchemaAction or the cast fails. A non-null result is an
     * error message shown in an info dialog; null means the node passed, and nothing is shown.
     * Without a selection nothing happens.
     */
    private class ValidateSchemaNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            final MessageFieldNode node = m_messageTreeProvider.get().getSelectedNode();
            if (node != null) {
                String error = ((ValidateSchemaAction) e.getAction()).validateSchema(node);
                if (error != null) {
                    GeneralGUIUtils.showInfoWithTitle(error, GHMessages.MessageTreeNodeActionFactory_warning3, m_messageTreeProvider.get());
                }
            }

        }
    }

    private class SelectTypeNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            final MessageFieldNode node = m_messageTreeProvider.get().getSelectedNode();
            if (node != null) {
                ((SchemaTypeAction) e.getAction()).processChangeSchemaType(m_messageTreeProvider.get().getMessageFieldNodeSettings(), node,  m_messageTreeProvider.get().getContextInfo());

                // expand the tree so we can see all necessary nodes.
                TreePathSnapShot treeSnapShot = new TreePathSnapShot(m_messageTreeProvider.get().getTree());
                // The snapshot just above records which paths were expanded before the schema type
                // change; after the node's subtree is reloaded, those paths are expanded again and
                // the node reselected, so the user's view stays where it was.
                m_messageTreeProvider.get().getMessageModel().reload(node);
                treeSnapShot.expandPaths(m_messageTreeProvider.get().getTree());
                m_messageTreeProvider.get().getTree().setSelectionPath(new TreePath(node.getPath()));
            }

        }
    }

    private class SelectSchemaNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            // The schema association for the new child comes from the SchemaChildAction carried by
            // the event; any other action type fails the cast.
            AssocDef ad = ((SchemaChildAction) e.getAction()).getAssocDef();

            // create a new node for the part, and insert
            final MessageTree messageTree = m_messageTreeProvider.get();
            MessageFieldNode childNode = messageTree.addSchemaChild(messageTree.getSelectedNode(), ad);
            final AssocDef childAD = childNode.getAssocDef();
            // The editor opens at once when the new child is a leaf, or when its definition has a
            // name that is not fixed, is blank and must not be empty, so the user has to supply a
            // value or name. Otherwise the child is added without opening an editor.
            if( childNode.isLeaf() ||
                (childAD != null && !childAD.isNameFixed() && StringUtils.isBlank( childAD.getName()) &&
                  childAD.isNoEmptyNames()) ) {
                m_messageTreeProvider.get().getOpenNodeEditorActionHandler().showEditor(childNode, m_messageTreeProvider.get().getFieldEditorProvider().createFieldEditor(), Mode.NEW_NODE, m_messageTreeProvider.get().getDefaultVisibleCategory());
            }
        }
    }

    private class QuickTagNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            final MessageFieldNode[] nodes  = m_messageTreeProvider.get().getSelectedNodes();
            QuickTagAction tagProvider = m_messageTreeProvider.get().getQuickTagProvider();
            // Does nothing unless the tree has a quick-tag provider and at least one node is
            // selected.
            if (tagProvider != null && nodes != null && nodes.length > 0 ) {
                final ArrayList<MessageFieldNode> nodeList = new ArrayList<MessageFieldNode>();
                for (final MessageFieldNode element : nodes) {
                    nodeList.add(element);
                }
                // The selection array is copied into a list for the provider; the flag is true
                // only for QUICK_TAG_FULL, false for plain QUICK_TAG. Each node is then reported
                // updated so the model refreshes it.
                tagProvider.doQuickTagAction(nodeList, (e.getAction().getType() == NodeActionType.QUICK_TAG_FULL));
                for (final MessageFieldNode node : nodeList) {
                    m_messageTreeProvider.get().getMessageModel().nodeUpdated(node);
                }

            }
        }
    }

    private class PasteNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            // activate the swing paste action
            TransferHandler.getPasteAction().actionPerformed(new ActionEvent(m_messageTreeProvider.get(), -1, null));
        }
    }

    private class OpenOrViewNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            // Repeats the event ID and type checks the factory applies, so this listener does
            // nothing for other events however it is reached.
            if (e.getEventID() == 0) {
                final NodeActionType type = e.getAction().getType();
                if (type == NodeActionType.EDIT || type == NodeActionType.VIEW) {
                    final MessageFieldNode[] nodes = m_messageTreeProvider.get().getSelectedNodes();
                    // One editor opens per selected node, each with a new field editor, and always
                    // in EDIT_NODE mode, for VIEW as well as EDIT.
                    for (final MessageFieldNode element : nodes) {
                        m_messageTreeProvider.get().getOpenNodeEditorActionHandler().showEditor(element, m_messageTreeProvider.get().getFieldEditorProvider().createFieldEditor(), Mode.EDIT_NODE, m_messageTreeProvider.get().getDefaultVisibleCategory());
                    }
                }
            }
        }
    }

    private class MoveUpNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            // Moving is left wholly to the tree, which decides which node moves and whether the
            // move is possible.
            m_messageTreeProvider.get().moveNodeUp();
        }
    }

    private class MoveDownNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            // As with moving up, the tree handles the selection and bounds.
            m_messageTreeProvider.get().moveNodeDown();
        }
    }

    private class ImportXMLNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            final MessageFieldNode node = m_messageTreeProvider.get().getSelectedNode();
            if (node != null) {
                // The import returns null on success and an error message otherwise, which is
                // shown as an info dialog.
                String error = ((ImportXMLAction) e.getAction()).importXML(node, m_messageTreeProvider.get(),  m_messageTreeProvider.get().getContextInfo());
                if (error == null) {
                    // reload from bottom up.
                    MessageFieldNode msgNode = node;
                    // Reloads from the node up through each ancestor to the root, so every level's
                    // view reflects the imported content; a node two levels below the root causes
                    // three reloads.
                    while (msgNode != null) {
                        m_messageTreeProvider.get().getMessageModel().reload(msgNode);
                        msgNode = msgNode.getParent();
                    }
                    m_messageTreeProvider.get().getTree().expandPath(new TreePath(node.getPath()));
                    GeneralGUIUtils.expandPath(m_messageTreeProvider.get().getTree(), new TreePath(node.getPath()));
                } else {
                    GeneralGUIUtils.showInfoWithTitle(error, GHMessages.MessageTreeNodeActionFactory_warning4, m_messageTreeProvider.get());
                }
            }
        }
    }

    private class ExportXMLNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            final MessageFieldNode node = m_messageTreeProvider.get().getSelectedNode();
            if (node != null) {
                // Only failures are reported; the tree is not reloaded after an export.
                String error = ((ExportXMLAction) e.getAction()).exportXML(node, m_messageTreeProvider.get(), m_messageTreeProvider.get().getContextInfo());
                if (error != null) {
                    GeneralGUIUtils.showInfoWithTitle(error, GHMessages.MessageTreeNodeActionFactory_warning5, m_messageTreeProvider.get());
                }
            }
        }
    }

    private class ExpandAllNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            // Expands the subtrees of the current selection; the work is done by the shared GUI
            // utility.
            GeneralGUIUtils.expandSelectedNodes(m_messageTreeProvider.get().getTree());
        }
    }

    private class DeleteNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            // The whole selection goes to the tree in one deleteNodes call.
            MessageFieldNode[] mfNodes = m_messageTreeProvider.get().getSelectedNodes();
            m_messageTreeProvider.get().deleteNodes(mfNodes);
        }
    }

    /**
     * Mirrors paste: fires Swing's cut action with the tree as source, so the tree's transfer
     * handler does the work.
     */
    private class CutNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            // activate the swing cut action
            TransferHandler.getCutAction().actionPerformed(new ActionEvent(m_messageTreeProvider.get(), -1, null));
        }
    }

    private class CopyNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            // Copy goes through MessageTreeUtils' own copy action rather than Swing's, unlike cut
            // and paste, but still takes the tree as source.
            MessageTreeUtils.createCopyAction().actionPerformed(new ActionEvent(m_messageTreeProvider.get(), -1, null));
        }
    }
    
    private class CollapseFieldSchemaNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed( NodeActionEvent e )
        {
            final MessageFieldNode node = m_messageTreeProvider.get().getSelectedNode();
            // The static check must pass before anything changes. A FormatterException during the
            // collapse skips the reload and is shown as a warning, so the view is reloaded only
            // after a successful collapse.
            if (node != null && CollapseFieldAction.checkCollapseProceed(node, m_messageTreeProvider.get()) ){
                try
                {
                    ((CollapseFieldAction) e.getAction()).collapseField(node);
                    m_messageTreeProvider.get().getMessageModel().reload(node);
                }
                catch (FormatterException fe)
                {
                    GeneralGUIUtils.showWarningWithTitle(fe, GHMessages.MessageTreeNodeActionFactory_warning1, m_messageTreeProvider.get());
                }
            }
        }
    }

    private class CollapseAllNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            // Collapses the subtrees of the current selection through the shared GUI utility.
            GeneralGUIUtils.collapseSelectedNodes(m_messageTreeProvider.get().getTree());
        }
    }

    private class ClearContentsNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            // A new ClearAction is built around the tree for every request and fired with the tree
            // as source.
            new ClearAction(m_messageTreeProvider.get()).actionPerformed(new ActionEvent(m_messageTreeProvider.get(), -1, null));
        }
    }

    private class AddSiblingAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            final MessageFieldNode node = m_messageTreeProvider.get().getSelectedNode();
            // Expects a selected node; a root node, which has no parent, gets no sibling and
            // nothing happens.
            if (node.getParent() != null) {
                final MessageFieldNode newNode = node.createNewNode();
                // The new node keeps its own expression but is retyped as a string.
                newNode.setExpression(newNode.getExpression(), NativeTypes.STRING.getInstance());
                // The index is the parent's child count, so the sibling is appended after all
                // existing children rather than next to the selected node: with three children it
                // goes in at index 3.
                m_messageTreeProvider.get().insertNodeInto(newNode, node.getParent(), node.getParent().getChildCount(), true);
                // The editor opens in NEW_NODE mode so the user fills in the node just added.
                m_messageTreeProvider.get().getOpenNodeEditorActionHandler().showEditor(newNode, m_messageTreeProvider.get().getFieldEditorProvider().createFieldEditor(), Mode.NEW_NODE, m_messageTreeProvider.get().getDefaultVisibleCategory());
            }
        }
    }

    private class AddChildNodeAction implements NodeActionListener
    {
        @Override
        public void actionPerformed(NodeActionEvent e)
        {
            final MessageFieldNode node = m_messageTreeProvider.get().getSelectedNode();
            final MessageFieldNode newNode = node.createNewNode();
            // Unlike a new sibling, the child's expression is cleared to null, typed as a string.
            newNode.setExpression(null, NativeTypes.STRING.getInstance());
            // Appended as the last child of the selected node; a node with no children gets it at
            // index 0.
            m_messageTreeProvider.get().insertNodeInto(newNode, node, node.getChildCount(), true);
            m_messageTreeProvider.get().getOpenNodeEditorActionHandler().showEditor(newNode, m_messageTreeProvider.get().getFieldEditorProvider().createFieldEditor(), Mode.NEW_NODE, m_messageTreeProvider.get().getDefaultVisibleCategory());
        }
    }
}
