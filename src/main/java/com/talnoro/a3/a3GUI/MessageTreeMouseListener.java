package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeActionType;
import com.talnoro.utils.genericGUI.PopupAdapter;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse listener for the <code>MessageTree</code>. <p> 
 * 
 * This mouse listener will define the operation for the following events on the message tree. 
 * <li> double click - opens the editor, if the selected node is editable.
 * <li> popup - opens the context menu for the node under the mouse.
 *
 */
public class MessageTreeMouseListener extends PopupAdapter {
    
    
	/**
	 * Ignored while the tree is disabled; any in-place edit is stopped before the menu opens so it
	 * does not stay active under the menu.
	 */
	public void popupPressed(MouseEvent e) {
        MessageTree messageTree = (MessageTree) e.getSource();
        if (!messageTree.isEnabled()) {
            return;
        }
        messageTree.stopTreeEditing();
        fixSelection(e, messageTree);
        openMenu(e.getX(), e.getY(), messageTree);
	}

	@Override
	public void mouseClicked(MouseEvent e){
        MessageTree messageTree = (MessageTree) e.getSource();
        if (!messageTree.isEnabled()) {
            return;
        }
        // Only a left double click on a row opens the editor; clicks below the last row give -1
        // and are ignored.
        if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
        	Point p = new Point(e.getX(), e.getY());
        	int row = messageTree.rowAtPoint(p);
        	
        	if(row != -1) {
        		int columnIndex = messageTree.columnAtPoint(p);
        		// Converted to the model index so column reordering does not change which column
        		// counts as the tree column.
        		columnIndex = messageTree.convertColumnIndexToModel(columnIndex);
        		MessageFieldNode mfn = getNodeAtRow(messageTree, row);
        		// column 0 is used to show the node's tree. So if the mouse was clicked on another column it is showing the value.
        		// If that column's value is editable in its cell (e.g. checkboxes, combo boxes) then start editing the cell's value
        		// Otherwise if it is not editable, or it is the tree node column, then show the editor
        		if(columnIndex == 0 || !messageTree.isEdit() || !messageTree.getMessageModel().isCellEditable(mfn, columnIndex)){
        			showEditor( messageTree, mfn );
        		}
        	}
        }
	}
	
	
    protected void showEditor( MessageTree messageTree, MessageFieldNode mfn ){
    	// Nodes without EDIT support are ignored, as is a null node.
    	if (mfn != null &&
            mfn.isActionSupported(NodeActionType.EDIT)) {
            
    		messageTree.getOpenNodeEditorActionHandler().showEditor(mfn,
                  messageTree.getFieldEditorProvider().createFieldEditor(),
                  MessageTreeFieldEditorFrame.Mode.EDIT_NODE,
                  messageTree.getDefaultVisibleCategory());
    	}
    }
    
    /**
     * Called when a double click is trying to determine which node was selected.
     */
    protected MessageFieldNode getNodeAtRow(MessageTree messageTree , int row){
    	return messageTree.getNodeAtRow(row);
    }

    private void openMenu(int x, int y, MessageTree messageTree) {
        int row = messageTree.rowAtPoint(new Point(x, y));
        // A popup off any row opens no menu.
        if (row != -1) {
            MessageFieldNode nodeMenuAttachedTo = messageTree.getNodeAtRow(row);
            messageTree.openMenu(messageTree, x, y, nodeMenuAttachedTo );
        }
    }
}
