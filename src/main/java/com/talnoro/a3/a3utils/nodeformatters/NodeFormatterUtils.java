/*
 * Static helpers that decide, from a node's state and its collapsed type, whether a node formatter
 * may be applied, plus a filter that keeps expanded nodes.
 */
package com.talnoro.a3.a3utils.nodeformatters;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

public class NodeFormatterUtils {
	/**
	 * Accepts nodes that are non-null and have been expanded.
	 */
	public static final MessageFieldNodes.NodeFilter NODE_FORMATTED_FILTER = new MessageFieldNodes.NodeFilter() {
		@Override
		public boolean apply(MessageFieldNode dataNode) {
			if (dataNode != null && dataNode.isExpanded()){
				return true;
			}
			return false;
		}
	};
	
    public static final boolean canSetNodeFormatter(MessageFieldNode node) {
    	if (node == null) {
    		return false;
    	}
		/*
		 * Nodes that already have a content type cannot have a node formatter set.
		 * 
		 * When an element is within something that's been expanded,
		 * the node above it is checked instead. 
		 */
		if (node.getContentType() != null) {
			return false;
		}
		
		// A child of an expanded node is judged by its parent's type, so the type check below
		// looks at the expanded container.
		if (FieldExpanderUtils.isParentExpanded(node)) {
			node = node.getParent();
		}
		
		Type nodeTypeID = MessageFieldNodes.getCollapsedType(node);
    	if (nodeTypeID == null) {
    		return false;
    	}
    	int nodeType = nodeTypeID.getType();
    	// Only string, single-line string, byte array, XML and Java object types can hold
    	// formattable content. Any other type is refused.
    	if (!(nodeType == NativeTypes.STRING.getType() || 
    			nodeType == NativeTypes.STRING_NONEWLINE.getType() || 
    			nodeType == NativeTypes.BYTE_ARRAY.getType() || 
    			nodeType == NativeTypes.XML.getType() ||
    			nodeType == NativeTypes.JAVA_OBJECT.getType())) {
    		return false;
    	}
    	
    	return true;
    }
}
