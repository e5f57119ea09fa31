package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.node.INode;
import com.talnoro.node.INodes;
import com.talnoro.utils.genericGUI.jtreetable.AbstractColumnTreeTableModel;

/**
 * As standard, {@link DefaultTreeModel} handles dealing with updating {@link JTree} when
 * things change e.g. firing of events of node additions. This class provides the same
 * functionality for a tree table model.
 * 
 *
 * @param <S> Tree node type 
 * @param <T> type of columns in table
 */
abstract class AbstractNodeTreeTableModel<S extends INode<S>, T>
extends AbstractColumnTreeTableModel<T> {
	
	/**
    *
    * @param root  the root of the tree
    */
    public AbstractNodeTreeTableModel(S root, T... columns) {
        super(root, columns);
    }

    /**
     * Returns the number of children <code>parent</code> contains.
     *
     * @return the number of children <code>node</code> contains
     */
    @Override
    public int getChildCount(Object parent) {
        INode<?> node = (INode<?>)parent;
        return node.getChildCount();
    }
    
    @Override
    public Object getChild(Object parent, int index) {
        INode<?> node = (INode<?>)parent;
        return node.getChild(index);
    }
    
    /**
     * The event index is read after the child is added, so it is the node's actual position.
     */
    public void insertNodeInto(S node, S parent, int index) {
        parent.addChild(node, index);

        Object [] newChildren = new Object [1];
        newChildren[0] = node;
        int [] cIndexs = new int[1]; 
        // The index is read from the node after the insert, not taken from the index argument.
        cIndexs[0] = node.getIndex();
        nodesWereInserted(parent, cIndexs, newChildren);
    }
    
    public void removeNodeFromParent(S node) {
        Object[] removedArray = new Object[1];
        removedArray[0] = node;
        int [] cIndexs = new int[1]; 
        // The index and parent are read before remove(), because after removal the node no longer
        // has them.
        cIndexs[0] = node.getIndex();
        @SuppressWarnings("unchecked")
        S parent = node.getParent();
        node.remove();
        nodesWereRemoved(parent, cIndexs, removedArray);
    }
    
    public void nodeUpdated(S node) {
        nodeChanged(node);
    }
    
    protected void nodeChanged(S node) {
        // The root has no parent
    	@SuppressWarnings("unchecked")
    	S parent = node.getParent();
        if (parent == null) {
            // For the root there is no parent path, so null indices and children are passed.
            fireTreeNodesChanged(this, INodes.getPath(node), 
                                 null, null);
            return;
        }

        Object [] changedArray = new Object[1];
        changedArray[0] = node;
        int [] cIndexs = new int[1]; 
        cIndexs[0] = node.getIndex();
        fireTreeNodesChanged(this, INodes.getPath(parent), 
                             cIndexs, changedArray);
    }

    protected void nodeStructureChanged(S node) {

        // The root has no parent
    	@SuppressWarnings("unchecked")
    	S parent = node.getParent();
        if (parent == null) {
            fireTreeStructureChanged(this, INodes.getPath(node), new int[]{}, new Object[]{});
            return;
        }

        Object[] changedArray = new Object[1];
        changedArray[0] = node;
        int[] cIndexs = new int[1]; 
        cIndexs[0] = node.getIndex();
        fireTreeStructureChanged(this, INodes.getPath(parent), cIndexs, changedArray);
    }

    protected void nodesWereInserted(S parent, int[] cIndexs, Object[] newChildren) {
        fireTreeNodesInserted(this, INodes.getPath(parent), cIndexs, newChildren);
    }

    protected void nodesWereRemoved(S parent, int[] cIndexs, Object[] removedArray) {
        fireTreeNodesRemoved(this, INodes.getPath(parent), cIndexs, removedArray);
    }

    public void reload(S node) {
        if (node != null) {
            nodeStructureChanged(node);
        }
    }
    

    /**
     * This type parameter hides the class's own S; the root is cast without any check.
     */
    public <S extends INode<S>> void reload() {
        @SuppressWarnings("unchecked") S node = (S)getRoot();
        Object[] children = new Object[0];
        int[] cIndexs = new int[0];
        // Empty index and child arrays mark the whole tree from the root as changed.
        fireTreeStructureChanged(this, INodes.getPath(node), cIndexs, children);
    }

}
