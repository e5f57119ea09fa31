/*
 * Opens a field editor window for one MessageFieldNode of a MessageTree and settles the tree when
 * that window closes. The constructor hands the tree's tag store, node settings and context info
 * to FieldEditorFrame, makes VIEW_NODE read-only, and registers a close listener. On close, the
 * listener releases the node's open-editor entry and cancels any in-cell edit. It then either
 * commits through handleOkPressed or, on cancel, removes a newly created node or re-checks its
 * pending pre-edit action, and finally queues selection of the resulting node. disposeAndClean
 * detaches that listener before the superclass disposes.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditorFrame;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.node.INode;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.CellEditor;
import javax.swing.SwingUtilities;

/**
 * Extension to the FieldEditorFrame that adds some actions/functionality
 * for a MessageTree
 */
public class MessageTreeFieldEditorFrame extends FieldEditorFrame {

    /**
     * NEW_NODE marks a node added just for this edit, which cancel removes; VIEW_NODE opens the
     * frame read-only.
     */
    public enum Mode {
        NEW_NODE,

        EDIT_NODE,
        VIEW_NODE
    }

    private Mode m_editorMode = Mode.EDIT_NODE;
    private WindowAdapter windowAdapter;

    public MessageTreeFieldEditorFrame(final FieldEditor editor, final Mode mode, final MessageFieldNode messageFieldNode, final MessageTree messageTree) {
        super(editor, messageTree.getTagDataStore(), messageFieldNode, mode == Mode.VIEW_NODE, messageTree.getMessageFieldNodeSettings());
        setMessageContextInfo(messageTree.getContextInfo());
        setMode(mode);
        addListeners(messageTree);
    }

    protected void addListeners(final MessageTree messageTree) {
        windowAdapter = new WindowAdapter() {
            /**
             * Releases the node's editor and applies or reverts the edit
             */
            @Override
            public void windowClosed(WindowEvent e) {
            	MessageFieldNode node = getMessageFieldNode();
            	messageTree.getOpenNodeEditorActionHandler().dispose(node);
            	
            	// An in-cell edit of the same tree is abandoned, not committed, before the frame's
            	// own result is applied.
            	CellEditor cellEditor = messageTree.getCellEditor();
            	if (cellEditor != null) {
            		cellEditor.cancelCellEditing();
            	}

            	if(okPressed()) {
            		handleOkPressed(messageTree, node);
            	}else {
            		// When a new node is cancelled, it returns the node's parent, so selection
            		// falls back to the parent.
            		node = handleCancelPressed(messageTree, node);
            	}

            	// Selection is queued on the event thread to run after this close handling has
            	// finished.
            	SwingUtilities.invokeLater(new NodeSelector(messageTree, node));
            }

			protected MessageFieldNode handleCancelPressed(
					final MessageTree messageTree, MessageFieldNode node) {
				if(getMode() == Mode.NEW_NODE) {
            		INode parent = node.getParent();
            		messageTree.removeNode(node);
            		node = (MessageFieldNode)parent;
            	}else {
            		if(node.isPreEditAction()) {
            			MessageFieldNodes.checkPreEditAction(node, node.getSchemaName());
            		}
            	}
				return node;
			}
        };

        addWindowListener(windowAdapter);
    }

	protected void handleOkPressed(final MessageTree messageTree,
			MessageFieldNode node) {
		// Committing clears the pre-edit flag, so the cancel path's checkPreEditAction no longer
		// applies to this node.
		if(node.isPreEditAction()){
			node.setPreEditAction(false);
		}

		MessageEditorActionUtils.updateMessageTree(messageTree, node, true);
		validate();
	}
    
    public final Mode getMode() {
        return m_editorMode;
    }

    public final void setMode(Mode mode) {
        m_editorMode = mode;

        if (mode == Mode.VIEW_NODE) {
            setEditable(false);
        }
    }
    
   
    /**
     * The close listener is removed first, so a window close caused by this disposal skips the OK
     * and cancel handling above.
     */
    @Override
    public void disposeAndClean() {
    	removeWindowListener(windowAdapter);
    	windowAdapter = null;
    	super.disposeAndClean();
    }
}
