/*
 * A node in the segment tree built from delimited root ids. Inner nodes hold only a segment id,
 * while leaves also hold the Root and its definition's meta type. isLeaf depends on whether a Root
 * is held, not on the child count.
 */
package com.talnoro.schema.roots;

import com.talnoro.node.DefaultNode;
import com.talnoro.schema.Root;

import org.apache.commons.lang.ObjectUtils;

/**
 * A node in the tree of root path segments; leaf nodes hold a root and the meta type of its
 * referenced definition.
 */
class SchemaRootNode extends DefaultNode<SchemaRootNode> {
	
	private final Root m_root;
	private final String m_metaInfo;
	private final String m_segmentId;
	
	SchemaRootNode(final Root root, final String metaInfo, final String segmentRootId) {
		m_root = root;
		m_metaInfo = metaInfo;
		m_segmentId = segmentRootId;
	}

	SchemaRootNode(final String segmentRootId) {
		this (null, null, segmentRootId);
	}

	public SchemaRootNode() {
		this(null, null, "");
	}
	
	public String getName() {
		String name = null;
		if (m_root != null) {
			name = m_root.getName();
		}
		return name;
	}

	/**
	 * This method gets the meta type of the root's referenced definition.
	 * 
	 * @return Either the type, or null
	 */
	public String getMetaType() {
		return m_metaInfo;
	}

	public String getSegmentId() {
		return m_segmentId;
	}
	
	@Override
	public boolean isLeaf() {
		if (m_root != null) {
			return true;
		} else {
			return false;
		}
	}
	
    /**
     * Linear scan that returns the first child whose segment id matches, comparing with a
     * null-tolerant equals, or null if none matches.
     */
    SchemaRootNode getChild(final String segmentId) {
        for (final SchemaRootNode child : getChildren()) {
            if ( ObjectUtils.equals(segmentId, child.getSegmentId())) {
                return child;
            }
        }

        return null;
    }
	
	boolean hasChild(final String segmentId) {
		if (getChild(segmentId) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean hasParent() {
		if (getParent() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Recursively prefixes the ancestors' ids joined by the delimiter. The base node's empty id
	 * adds nothing, so the path base, A, B gives A/B in toString.
	 */
	private String getFullId(final String delimiter) {
		final StringBuffer id = new StringBuffer(m_segmentId);
		if (hasParent()) { 
			final SchemaRootNode parent = getParent();
			String parentId = "";
			if (parent != null) {
				parentId = parent.getFullId(delimiter);
				if (parentId.length() > 0) {
					id.insert(0, parentId + delimiter);
				}
			}
		}
		return id.toString();
	}
	
	/**
	 * Counts the node itself as a level, so a base node above A above leaf B returns 3;
	 * getMaxSegmentsAtLevel relies on this count.
	 */
	public int getMaxLevels() {
		int maxLevels = 1;
		for (int i = 0, n = getChildCount(); i < n; i++) {
			final int childLevels = getChild(i).getMaxLevels();
			if (childLevels + 1 > maxLevels) {
				maxLevels = childLevels + 1;
			}
		}
		return maxLevels;
	}
	
	@Override
	public String toString() {
		return getFullId("/");
	}

}
