/*
 * Selects a node in a MessageTree and expands enough of its ancestors to reach it. The expansion
 * path is the node's parent when it is a leaf with a parent, and the node itself otherwise; the
 * parent of that path is then expanded. The tree path is selected and the matching table row is
 * selected in the first model column.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;

import javax.swing.tree.TreePath;

/**
 * Sets the tree path to the node within the given message tree. If the node is not displayed
 * it's parent will be expanded.
 */
public class NodeSelector implements Runnable 
{
	private final MessageFieldNode node; 
	private final MessageTree messageTree;
	
	public NodeSelector( final MessageTree messageTree, final MessageFieldNode node ) 
	{
		this.node = node; 
		this.messageTree = messageTree; 
	}   
	
	@Override
    public void run()
    {
	    final Object[] path = node.getPath();
	    TreePath expandPath = null;
	    
	    // we need to consider if we open in the node itself or the children. 
	    // The children are only visible when non-expanded. So we work out which option we need
	    // to expand. 
	    final TreePath fullPath = new TreePath(path);
	    // For a leaf the expansion target is its parent, so the path expanded below is the
	    // grandparent; for a container the node's own parent is expanded.
	    if( node.isLeaf() && node.getParent() != null )
	    {
	    	expandPath = new TreePath( node.getParent().getPath());
	    }
	    else
	    {
	    	expandPath = fullPath;
	    }
	    
	    // we either select and then if any of the parents are not expanded
	    // we expand them. If any are shown but collapsed we leave them be. 
	    messageTree.getTree().expandPath( expandPath.getParentPath() );
	    // The tree selection and the table row selection are both set so the two views agree; the
	    // row comes from the tree after expansion, so it reflects the rows now shown.
	    messageTree.getTree().setSelectionPath(fullPath);
	    // Model column 0 is converted to its view index, so the selection lands on the right
	    // column even if the columns have been reordered.
	    messageTree.changeSelection( messageTree.getTree().getRowForPath( fullPath ), messageTree.convertColumnIndexToView(0), false, false );
    }
}
