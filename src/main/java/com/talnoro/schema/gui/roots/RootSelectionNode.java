package com.talnoro.schema.gui.roots;

import com.talnoro.utils.tokenizer.TokenizerObject;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * 
 * Allows some useful functions for each node. 
 */
class RootSelectionNode extends DefaultMutableTreeNode implements TokenizerObject {
	
	private String m_name;
	
	/**
	 * Children are kept in case-insensitive order; a name equal ignoring case goes at the equal
	 * node's index, or just after it when this node already has children.
	 */
	public void append(TokenizerObject object) {
		RootSelectionNode newChild = (RootSelectionNode)object;
		
		int index = this.getChildCount();
		// now work out the correct place to put your new node,
		// keeping the children in case-insensitive alphabetical order.
		for (int i=0;i<getChildCount(); i++) {
			RootSelectionNode orderedChild = ((RootSelectionNode)getChildAt(i));
			if (newChild.getName().compareToIgnoreCase(orderedChild.getName()) == 0) {
				// newChild is alphabetically equal to a node
				index = i;
				// when this node has children, the new one goes after the equal node
				if (!isLeaf()) {
					index++;
				}
				break;
			} else if (newChild.getName().compareToIgnoreCase(orderedChild.getName())<1) {
				index = i;
				break;
			}
		}
		
		insert(newChild, index);
	}
	
	/**
	 * Lookup is case-sensitive, unlike the ordering in append, so names differing only in case
	 * become separate siblings.
	 */
	public TokenizerObject contains(final String nextToken) {
		for (int i=0;i<getChildCount();i++) {
			RootSelectionNode child = (RootSelectionNode) getChildAt(i);
			String childValue = child.getName();
			if (childValue.equals(nextToken)) {
				return child;
			}
		}
		
		return null;
	}
	
	public void setName(String name) {
		m_name = name;
	}
	
	public String getName() {
		return m_name;
	}
	
	/**
	 * Recurses over every node, so deep trees expand fully; depth is bounded by the number of path
	 * tokens.
	 */
	static void expandAll(JTree tree, RootSelectionNode node){
		TreePath path = new TreePath(node.getPath());
		tree.expandPath(path);
		for (int i=0; i<node.getChildCount(); i++){
			expandAll(tree, (RootSelectionNode)node.getChildAt(i));
		}
	}
}
