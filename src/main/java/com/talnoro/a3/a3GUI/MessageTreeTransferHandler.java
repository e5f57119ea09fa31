/*
 * Moves MessageFieldNode arrays and plain strings into and out of a MessageTree by drag and drop
 * and clipboard. An export packs the tree's transferable nodes into a
 * MessageFieldNodeArrayTransferable; after a MOVE, exportDone deletes the originals from the
 * source tree. An import first passes canImport, then importData finds the target node, from the
 * drop row or the selection. Node arrays either replace a root wholesale or are copied in beside
 * or under the target. Strings go through the field editor onto a leaf. The flag set by
 * exportAsDrag is shared with exportDone and reset there after every export.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditorFrame;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.tags.TagDataStores;
import com.talnoro.utils.ObservableMap;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

class MessageTreeTransferHandler extends TransferHandler {

    /**
     * True only between exportAsDrag and the following exportDone; it keeps a drag MOVE from
     * deleting root nodes.
     */
    private boolean m_exportAsDrag = false;

    private final PostEditProcessor m_postEditProcessor;

    private final SchemaPopupMenuProvider m_schemaPopupMenuProvider;

    private final  MessageFieldNodeSettings m_messageFieldNodeSettings;

    private final ObservableMap m_contextInfo;

    /**
     * The context map is later used to validate a replaced root; the popup provider and settings
     * are only exposed through getters here.
     */
    MessageTreeTransferHandler(final  MessageFieldNodeSettings messageFieldNodeSettings, final ObservableMap info, final SchemaPopupMenuProvider schemaPopupMenuProvider, final PostEditProcessor postEditProcessor) {
        super();
        m_contextInfo = info;
        m_messageFieldNodeSettings = messageFieldNodeSettings;
        m_schemaPopupMenuProvider = schemaPopupMenuProvider;
        m_postEditProcessor = postEditProcessor;
    }

    public SchemaPopupMenuProvider getSchemaPopupMenuProvider() {
         return m_schemaPopupMenuProvider;
    }

    public  MessageFieldNodeSettings getMessageFieldNodeSettings() {
        return m_messageFieldNodeSettings;
    }

    private PostEditProcessor getPostEditProcessor() {
        return m_postEditProcessor;
    }

    private ObservableMap getContextInfo() {
        return m_contextInfo;
    }

    @Override
    public final int getSourceActions(final JComponent c) {
        if (c instanceof MessageTree) {
            final MessageTree comp = (MessageTree) c;
            // A tree that is not in edit mode may only be copied from, never moved from.
            if (!comp.isEdit()){

                return COPY;
            }
        }
        return (COPY_OR_MOVE);
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        // Returning null tells Swing there is nothing to export, which happens when dragging is
        // not allowed or the tree has no transferable nodes.
        if ((c instanceof MessageTree) && ((MessageTree) c).canDrag()) {
            final MessageTree comp = (MessageTree) c;
            final MessageFieldNode nodes[] = comp.getTransferableNodes();
            if (nodes != null) {
                return new MessageFieldNodeArrayTransferable(nodes);
            }
        }

        return null;
    }

    /**
     * Remembers that the current export is a drag, so that exportDone does not delete a dragged root.
     */
    @Override
    public void exportAsDrag(final JComponent comp, final InputEvent e, final int action) {
        m_exportAsDrag = true;
        super.exportAsDrag(comp, e, action);
    }

    @Override
    protected void exportDone(final JComponent source, final Transferable data, final int action) {
        // Only a MOVE removes the source nodes; COPY and NONE leave the tree unchanged.
        if (action == MOVE) {
            try {
                // The transferable here is the one made by createTransferable, so this flavor is
                // expected and a failure is raised as an AssertionError.
                final MessageFieldNode[] nodes = (MessageFieldNode[]) data.getTransferData(MessageFieldNodeArrayTransferable.MESSAGE_FIELD_NODE_ARRAY_DATA_FLAVOR);

                for (final MessageFieldNode node : nodes) {
                    // if we are exporting as a drag we are _not_ deleting the root.
                    if (!m_exportAsDrag || !MessageFieldNodes.isRoot(node)) {
                        ((MessageTree) source).deleteNode(node);
                    }
                }
            } catch (final UnsupportedFlavorException e) {
                throw new AssertionError(e);
            } catch (final IOException e) {
                throw new AssertionError(e);
            }

        }

        // Cleared after every export so that a later clipboard cut, which does not go through
        // exportAsDrag, deletes roots as well.
        m_exportAsDrag = false;

    }


    @Override
    public boolean canImport(final TransferSupport support) {
        // component must be enabled
        if(!support.getComponent().isEnabled()) {
            return false;
        }

        // must have a message tree
        if (!(support.getComponent() instanceof MessageTree)) {
            return false;
        }

        final MessageTree comp = (MessageTree) support.getComponent();
        // Imports only go into a tree in edit mode, matching the COPY-only source action for
        // read-only trees.
        if (!comp.isEdit()) {
            return false;
        }

        // For a drop this is the node at the row under the cursor, for a paste it is the selected
        // node; null means there is nowhere to put the data.
        final MessageFieldNode target = getDropTarget(support);
        if (target == null) {
            return false;
        }

        // component supports our transferable??
        if (support.isDataFlavorSupported(MessageFieldNodeArrayTransferable.MESSAGE_FIELD_NODE_ARRAY_DATA_FLAVOR)) {
            try {
                final MessageFieldNode[] nodes = (MessageFieldNode[]) support.getTransferable().getTransferData(MessageFieldNodeArrayTransferable.MESSAGE_FIELD_NODE_ARRAY_DATA_FLAVOR);
                if ((nodes == null) || (nodes.length == 0)) {
                    return false;
                } else if ((support.isDrop()) && (support.getDropAction() == MOVE)) {
                    for (final MessageFieldNode node : nodes) {
                        // Moving a node onto itself or a descendant would delete the very subtree
                        // being dropped into, so the drop is refused.
                        if (node == target || MessageFieldNodes.isAncestor(node, target)) {
                            // nothing can be done, to drop ancestor into it's descendant
                            return false;
                        }
                    }
                    return true;
                } else {
                    return true;
                }

            } catch (final UnsupportedFlavorException e) {
                throw new AssertionError(e);
            } catch (final IOException e) {
                throw new AssertionError(e);
            }
        } else if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            // Plain text can only become a value of a leaf field; container nodes reject it.
            if (target.isLeaf()) {
                return true;
            } else {
                return false;
            }
        }

        return false;

    }


    @Override
    public boolean importData(final TransferSupport support) {
        final MessageTree comp = (MessageTree) support.getComponent();

        final Transferable t = support.getTransferable();

        final MessageFieldNode target = getDropTarget(support);

        if (target != null) {
            try {

                if (support.isDataFlavorSupported(MessageFieldNodeArrayTransferable.MESSAGE_FIELD_NODE_ARRAY_DATA_FLAVOR)) {

                    // Node arrays win over text when both flavors are offered.
                    return importNodes(comp, target, (MessageFieldNode[])t.getTransferData(MessageFieldNodeArrayTransferable.MESSAGE_FIELD_NODE_ARRAY_DATA_FLAVOR));

                } else if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    return false;
                }

                return importText(comp, target, (String) t.getTransferData(DataFlavor.stringFlavor));
            } catch (final UnsupportedFlavorException e) {
                throw new AssertionError(e);
            } catch (final IOException e) {
                throw new AssertionError(e);
            }
        } else {
            return false;
        }

    }

    /**
     * Assumes the component is a MessageTree whose drop location is a JTable.DropLocation, as
     * canImport has already required a MessageTree.
     */
    private static MessageFieldNode getDropTarget(final TransferSupport support) {
        final MessageTree component = (MessageTree) support.getComponent();

        if (support.isDrop()) {
            return component.getNodeAtRow(((JTable.DropLocation) support.getDropLocation()).getRow());
        }

        return component.getSelectedNode();
    }

    private boolean importNodes(final MessageTree comp, final MessageFieldNode target, final MessageFieldNode[] draggedNodes) {
        // The instanceof test fails only when the first element is null, so such an array is
        // turned down.
        if (!(draggedNodes[0] instanceof MessageFieldNode)) {
            return false;
        }

//      the message dropped into a different root, replace it
         if (draggedNodes.length == 1 && hasDraggedFromOneRootToAnother(target, draggedNodes[0])) {
             replaceRoot(comp, target, draggedNodes[0]);
             return true;
         }

        int insertedAfterTarget = 0;
        for (final MessageFieldNode draggedNode : draggedNodes) {
            // The copy is made by the target so it is created in the target's own tree, then
            // filled from the dragged node.
            final MessageFieldNode copy = target.createNewNode();

            copy.copyOf(draggedNode);

            // Must be computed before removeAssocDefsUpToExpansion clears the copy's association
            // definitions, or the IDs would no longer match.
            final boolean likeForLike = isSameAssocDef(target, copy);
            removeAssocDefsUpToExpansion(copy);

            // Leaves, expanded nodes and like-for-like nodes without a local self reference become
            // siblings placed right after the target; otherwise the copy becomes the target's last
            // child.
            if ((target.isLeaf() || target.getFieldExpanderProperties() != null) ||
                     (likeForLike && !AssocDef.hasLocalSelfReference(target.getAssocDef()))) {

                // If anything other than a non-expanded repeating node, we insert it after the target
                final int index = target.getIndex();
                // For example a target at index 2 gets the copy at index 3 under the same parent.
                comp.addOutputObject(copy, target.getParent(), index + 1 + insertedAfterTarget);
                insertedAfterTarget++;

            } else {
                // A repeating node we insert it as its last child

                comp.addOutputObject(copy, target, target.getChildCount());
            }

            // Tags used in the copied node are added to the tree's tag store so the pasted
            // expressions have their tags defined.
            addReferencedTags(comp, copy);
        }

        return true;
    }

    /**
     * Clears the association definition of the node and, recursively, of every descendant until a
     * child with field expander properties is reached; such a child and its subtree keep theirs.
     */
    private static void removeAssocDefsUpToExpansion(final MessageFieldNode node) {
        node.setAssocDef((String) null);

        for(final MessageFieldNode child : node.getChildren()) {
            if (child.getFieldExpanderProperties() == null) {
                removeAssocDefsUpToExpansion(child);
            }
        }
    }

    /**
     * Two null IDs count as different, because equals below returns false whenever the first
     * string is null.
     */
    protected static boolean isSameAssocDef(final MessageFieldNode target, final MessageFieldNode copy) {
        return equals(target.getAssocDefID(), copy.getAssocDefID());
    }

    private static boolean equals(final String s1, final String s2) {
        if( s1 != null && s1.equals(s2) ) {
            return true;
        }
        return false;
    }

    private static void addReferencedTags( final MessageTree comp, final MessageFieldNode node ) {
        final String[] tags = MessageActionUtils.getTags( true, node );
        TagDataStores.addTags( comp.getTagDataStore(), Arrays.asList( tags ), null, "" );
    }

    private static boolean hasDraggedFromOneRootToAnother(final MessageFieldNode target, final MessageFieldNode source) {
        return (MessageFieldNodes.isRoot(source) && MessageFieldNodes.isRoot(target));
    }

    private void replaceRoot(final MessageTree comp, final MessageFieldNode target, final MessageFieldNode source) {
        // Saved first because copyToFrom overwrites the target with the source, which would lose
        // the target's schema name.
        final String schemaName = target.getSchemaName();
        MessageFieldNodes.copyToFrom(target, source);
        removeAssocDefsUpToExpansion(target);
        target.setSchemaName(schemaName);
        // After the copy the target is mapped back onto its own schema and validated against the
        // shared context map before the tree is refreshed.
        MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), target);
        MessageSchemaValidator.validate(target, StaticSchemaProvider.getSchemaProvider(), getContextInfo());

        comp.objectUpdated(target);
        comp.getTree().expandPath(new TreePath(target.getPath()));

        // Uses the source for tag lookup; the target now holds the same content.
        addReferencedTags(comp, source);
    }

    private boolean importText(final MessageTree comp, final MessageFieldNode target, final String text) {
        // Edits run on a clone detached to a new root, so the target only changes if updateNode
        // succeeds.
        final MessageFieldNode newNode = MessageFieldNodes.cloneNodeToRoot(target);
        FieldEditorFrame.prepareNodeForEditor(newNode, !comp.isEdit());
        // The text is set with the node's own type rather than forced to a string type.
        newNode.setExpression(text, newNode.getType());

        // A true result means the edited clone was written back to the target, and only then is
        // the tree told to redraw it.
        if (FieldEditorFrame.updateNode(newNode, target, getPostEditProcessor(), comp.getMessageFieldNodeSettings(), comp.getRootPane(), comp.getTagDataStore(), target.getFieldExpanderProperties(), target.getNodeProcessor(), null)) {
            comp.objectUpdated(target);
            return true;
        } else {
            return false;
        }
    }
}
