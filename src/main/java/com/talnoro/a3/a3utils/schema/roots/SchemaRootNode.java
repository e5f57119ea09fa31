package com.talnoro.a3.a3utils.schema.roots;

import com.talnoro.node.DefaultNode;
import com.talnoro.schema.Root;

import java.util.Iterator;

import org.apache.commons.lang.ObjectUtils;

/**
 * A tree node for a segment of a schema root id.
 */
public class SchemaRootNode extends DefaultNode<SchemaRootNode>{

	/**
	 * A node is a leaf only when it holds a Root. Leaf nodes carry the root and its meta info,
	 * while branch nodes carry only a segment id.
	 */
	private final Root m_root;
	private final String m_metaInfo;
	private final String m_segmentId;

	/**
	 * Node constructor for a leaf in a schema root id.
	 *
	 * @param root is the schema root.
	 * @param metaInfo  is schema root meta info.
	 * @param segmentId is the final segment in a root id.
	 */
	public SchemaRootNode(Root root, String metaInfo, String segmentId) {
		this.m_root = root;
		this.m_metaInfo = metaInfo;
		this.m_segmentId = segmentId;
	}

	/**
	 * Node constructor for a non leaf node in a schema root id.
	 *
	 * @param segmentId is the segment id for the node.
	 */
	public SchemaRootNode(String segmentId) {
		this(null,
				null,
				segmentId);
	}

	/**
	 * Node constructor for a super parent of all root ids.
	 */
	public SchemaRootNode() {
		// The base node has an empty segment id, so getFullId leaves it out of every descendant's
		// id.
		this(null,
				null,
				"");
	}

	/**
	 * Obtains the root for the node.
	 *
	 * @return the root for the node.
	 */
	public Root getRoot() {
		return m_root;
	}

	/**
	 * Obtains the root name for the node. Returns null of the node is not a leaf.
	 *
	 * @return the root name for the node. Returns null of the node is not a leaf.
	 */
	public String getName() {
		String name = null;
		if (m_root != null){
			name = m_root.getName();
		}
		return name;
	}


	/**
	 * Obtains the root meta info for the node. Returns null of the node is not a
	 * leaf.
	 *
	 * @return the root meta info for the node.
	 */
	public String getMetaInfo(){
		return m_metaInfo;
	}

	/**
	 * Obtains the segment id of the node.
	 *
	 * @return the segment id for the node.
	 */
	public String getSegmentId(){
		return m_segmentId;
	}

	/**
	 * Find out if the node represents a compelte root and not a part of a root
	 * path.
	 *
	 * @return true if the node represents a root.
	 */
	@Override
	public boolean isLeaf() {
		if (m_root != null){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Obtains a child of the node given a segment id to find.
	 *
	 * @param segmentId is the segment id of the child to obtain.
	 * @return is the the child based on the segment id given.
	 */
	public SchemaRootNode getChild(String segmentId){
		Iterator<SchemaRootNode> it = getChildrenRO().iterator();
		while (it.hasNext()){
			SchemaRootNode child = (SchemaRootNode)it.next();
			// Compares with null-safe equality and returns the first child that matches. Returns
			// null when no child matches.
			if (ObjectUtils.equals(segmentId, child.getSegmentId())){
				return child;
			}
		}
		return null;
	}

	/**
	 * Find out if this node has a child based on a segment id.
	 *
	 * @param segmentId is the segment id to find.
	 * @return true if the node has a child with specfic segment id.
	 */
	public boolean hasChild(String segmentId){
		if (getChild(segmentId) != null){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Find out if a node has a parent.
	 *
	 * @return true if the node has a parent.
	 */
	public boolean hasParent(){
		if (getParent() != null){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Obtains thes segment's id and those of all it's ancestors.
	 *
	 * @return thes segment's id and tose of all it's ancestors.
	 */
	public String getFullId(String delimiter){
		// Builds the id by prefixing the ancestor ids with the delimiter. For example, the leaf
		// "c" under "a" and "b" gives "a/b/c" with "/". A parentless ancestor whose id is empty
		// adds no delimiter.
		StringBuffer id = new StringBuffer(m_segmentId);

		if (hasParent()){
			SchemaRootNode parent = (SchemaRootNode)getParent();

			String parentId = "";

			if (parent != null){
				parentId = parent.getFullId(delimiter);
				if (parent.hasParent() || parentId.length() > 0){
					id.insert(0, parentId + delimiter);
				}
			}
		}

		return id.toString();
	}

	/**
	 * Get the maximum number of levels below this node in the tree.
	 *
	 * @return the maximum number of levels below this node in the tree.
	 */
	public int getMaxLevels(){
		// Counts this node as one level. A node with no children gives 1, and a base node whose
		// children are leaves gives 2.
		int maxLevels = 1;

		for (int i = 0, n = getChildCount() ; i < n ; i++){
			int childLevels = ((SchemaRootNode)getChild(i)).getMaxLevels();
			maxLevels = (childLevels + 1) > maxLevels ? childLevels + 1 : maxLevels;
		}

		return maxLevels;
	}

	@Override
	public String toString() {
		return getFullId("/");
	}

}
