package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Centralised manager of all open editors within this instance of the message
 * editor.
 *
 */
public class OpenNodeEditorManager {

    /**
     * Open frames keyed by node; a node has at most one frame here, so showing an open node reuses
     * its frame instead of creating another.
     */
    private final Map<MessageFieldNode, MessageTreeFieldEditorFrame> m_editors = new HashMap<MessageFieldNode, MessageTreeFieldEditorFrame>();
    private final MessageTree m_messageTree;

    public OpenNodeEditorManager(final MessageTree messageTree) {
        m_messageTree = messageTree;
    }

    /**
     * Checks if the given node path is currently being edited.
     *
     * @param node
     *            the node to check
     * @return if it is open, returns true
     */
    public boolean isOpen(final MessageFieldNode node) {
        if (node != null) {
            return m_editors.containsKey(node);
        }
        return false;
    }

    /**
     * Instructs the manager to close the opened node editor for node, if it is
     * open.
     */
    public void dispose(final MessageFieldNode node) {
        if (node != null) {
            // Removing before disposing means a node whose frame fails to dispose is no longer
            // reported as open.
            final MessageTreeFieldEditorFrame frame = m_editors.remove(node);
            if (frame != null) {
                frame.disposeAndClean();
            }
        }
    }

    /**
     * Disposes all open frames and perform cleanup.
     */
    public void disposeAll() {
        // Each frame's edit is cancelled before disposal, so closing everything discards pending
        // edits rather than committing them.
        for (final MessageTreeFieldEditorFrame frame : m_editors.values()) {
            frame.cancelEditing();
            frame.disposeAndClean();
        }
        // Cleared after the loop, not during it, because removing from the map while iterating its
        // values would fail.
        m_editors.clear();
    }

    /**
     * @return <code>true</code> if there are active editors open.
     *
     */
    public boolean isEditingInProgress() {
        return !m_editors.isEmpty();
    }

    public final void showEditor( final MessageFieldNode target,
                                  final FieldEditor editor,
                                  final MessageTreeFieldEditorFrame.Mode mode,
                                  final FieldActionCategory category) {

        // An open node has its existing frame shown again; editor, mode and category setup below
        // are skipped, so the editor passed in is ignored.
        if (isOpen(target)) {
            final MessageTreeFieldEditorFrame frame = m_editors.get(target);
            frame.setVisible(true);
            frame.getFieldEditor().setCategoryVisible(category);
        } else {

            // Checked only on the new-frame path, since an already open node never uses the
            // supplied editor.
            if(editor == null) {
                throw new IllegalArgumentException( "@param fieldEditor cannot be null");
            }

            MessageTreeFieldEditorFrame.Mode effectiveMode = mode;
            // A request to edit falls back to view mode when the tree is not editable, so a
            // read-only tree never opens an editing frame.
            if( effectiveMode == MessageTreeFieldEditorFrame.Mode.EDIT_NODE && !m_messageTree.isEdit()) {
                effectiveMode = MessageTreeFieldEditorFrame.Mode.VIEW_NODE;
            }

            // For a pre-edit node the primary action is removed and defaults are restored before
            // the frame is built, so the frame sees the reset actions.
            if( target.isPreEditAction()) {
                target.getFieldActionGroup().remove(target.getPrimaryAction());
                MessageFieldNodes.ensureActionDefaults(target);
            }

            editor.setPostEditProcessor(m_messageTree.getPostEditProcessor());

            MessageTreeFieldEditorFrame frame = null;
            // If frame creation fails, an error dialog is shown and nothing is recorded, so the
            // node is not reported as open.
            try {
                frame = getMessageTreeFieldEditorFrame(target, editor, effectiveMode);
            } catch (final Exception e) {
                final GHExceptionDialog.Builder error = new GHExceptionDialog.Builder(e);
                error.title(GHMessages.OpenNodeEditorManager_unableToCollapse);
                GHExceptionDialog.showDialog(error);
                return;
            }

            // Registered before being shown, so isOpen is already true while the frame becomes
            // visible.
            m_editors.put(target, frame);
            frame.setVisible(true);
            frame.getFieldEditor().setCategoryVisible(category);
        }
    }

    /**
     * override this method to create your own
     * <code>MessageTreeFieldEditorFrame</code>. This is useful if you want to
     * use custom field editors, as this creates the frame that they get
     * embedded into.
     *
     * @param node
     *            the node
     * @param editor
     *            the associated editor for the frame.
     * @return the new frame.
     */
    protected MessageTreeFieldEditorFrame getMessageTreeFieldEditorFrame(final MessageFieldNode node, final FieldEditor editor,
                                                                         final MessageTreeFieldEditorFrame.Mode mode) {
        return new MessageTreeFieldEditorFrame(editor, mode, node, m_messageTree);
    }

    protected MessageTree getMessageTree() {
        return m_messageTree;
    }
}
