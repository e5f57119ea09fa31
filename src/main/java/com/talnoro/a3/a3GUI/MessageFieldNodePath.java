/*
 * Builds and resolves slash-separated display paths for PathNode trees. The root adds nothing, so
 * the root's path is "" and each descendant adds "/" plus either its array index or its name, with
 * "[n]" added when n earlier siblings share that name. Lazy paths cache their string and build
 * each child's path from the parent's cached string. Resolution removes the starting node's own
 * path prefix and hands the rest to MessageProcessingUtils.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.ArrayUtils;
import com.talnoro.a3.path.PathNode;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.lang.Provider;

public class MessageFieldNodePath{

	/**
	 * Computes its string at most once. A child built with newChild reuses the parent's cached
	 * string, so walking down a tree adds one segment per node instead of rebuilding from the
	 * root.
	 */
	private static class LazyPathImpl<T extends PathNode<T>> implements LazyPath {
		private String path = null;
		private final LazyPath parent;
		private final T node;
		
		public LazyPathImpl(LazyPath parent, T node) {
			this.parent = parent;
			this.node = node;
		} 

		@Override
		public String get() {
			if (path == null) {
				if (parent == null) {
					path = X_getDisplayPath(node, false);
				} else {
					// Child segments always use real array indices, the same as getDisplayPath.
					path = getDisplayPath(parent.get(), node);
				}
			}
			
			return path;
		}

		@Override
		public String toString() {
			return get();
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public LazyPath newChild(PathNode<?> child) {
			// Raw type because the child is PathNode<?>; the node type is not checked.
			return new LazyPathImpl(this, child);
		}
	}
	
	public interface LazyPath extends Provider<String> {
		
		/**
		 * Creates a new lazy path from this path and the given node, which is
		 * assumed to be a child of the node of this path.
		 */
		LazyPath newChild(PathNode<?> child);
	}
		
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static LazyPath getLazyDisplayPath(PathNode<?> node) {
		return new LazyPathImpl(null, node);
	}
	
	/**
	 * Stands in the path for a node whose name is null or empty, for example "/{}" for an unnamed
	 * child of the root.
	 */
	public static final String EMPTY_NAME = "{}"; //$NON-NLS-1$

    private static final char MESSAGEFIELDNODE_PATH_SEPERARTOR = '/';
    public static final String MESSAGEFIELDNODE_PATH_SEPERARTOR_CHAR = String.valueOf(MESSAGEFIELDNODE_PATH_SEPERARTOR);

    public static <T extends PathNode<T>> String getDisplayPath(T node){
    	return X_getDisplayPath(node, false);
    }

    /**
     * Only array-element segments change: an element at index 3 under "items" gives "/items/0"
     * rather than "/items/3", while named "[n]" duplicates keep their counts.
     */
    public static <T extends PathNode<T>> String getDisplayPathAndDefaultArrayIndicesToZero(T node){
    	return X_getDisplayPath(node, true);
    }
    
    private static <T extends PathNode<T>> String X_getDisplayPath(T node, boolean defaultIndicesToZero){
    	if(node!=null){
	        StringBuilder buffer = new StringBuilder();
	        X_constructPath(buffer, node, defaultIndicesToZero);
	        return buffer.toString();
	    }
	    // A null node gives "".
	    return ""; //$NON-NLS-1$
    }

    private static <T extends PathNode<T>> void X_constructPath(StringBuilder buffer, T node, boolean defaultIndicesToZero) {

    	// A node with no parent adds nothing, so the recursion writes segments from the top
    	// ancestor down and its depth equals the node's depth.
    	if(node.getParent()!=null){
    		X_constructPath(buffer, node.getParent(), defaultIndicesToZero);
    		buffer.append(MESSAGEFIELDNODE_PATH_SEPERARTOR_CHAR).append(X_getUniqueName(node, defaultIndicesToZero));
    	}
    }

    /**
     *
     * @param current Can be any node in the tree
     * @param path      The path
     * @return The messageFieldNode at the end of path, or null if no such node exists
     */
    @SuppressWarnings("unchecked")
    public static <T extends PathNode<T>> T getFromDisplayPath(T current, String path) {
        T root = current;

        // Climbs to the top ancestor, so the path is resolved from the root whichever node is
        // passed in.
        while (root.getParent()!=null){
        	root = root.getParent();
        }

        return getFromDisplayPathNotRoot(root, path);
    }

    /**
     *
     * @param root The node from which the path is resolved
     * @param path      The path
     * @return The messageFieldNode at the end of path, or null if no such node exists
     */
    @SuppressWarnings("unchecked")
    public static <T extends PathNode<T>> T getFromDisplayPathNotRoot(T root, String path) {
    	String currentNodePath = getDisplayPath(root);

    	// When resolving from the root, whose path is "", the path "" returns the root itself.
    	if(path.equals(currentNodePath)){
    		return root;
    	}

    	// Requires a separator right after the prefix, so that "/ab" is not taken to lie under
    	// "/a". Example: root path "/a" and path "/a/b" give expr "/b".
    	if ( path.startsWith(currentNodePath) && 
    			path.length() > currentNodePath.length() && 
				path.charAt(currentNodePath.length()) ==  MESSAGEFIELDNODE_PATH_SEPERARTOR) {
    		
    		String expr = path.substring(currentNodePath.length());
    		return MessageProcessingUtils.getNodeFromPath(expr, root);
    	}
    	// Returns null for a path that does not lie under the given node.
    	return null;
    }

    private static <T extends PathNode<T>> String getDisplayPath(String parentPath, T node) {
        if(node!=null){
            return parentPath + MESSAGEFIELDNODE_PATH_SEPERARTOR_CHAR+X_getDisplayName(node);
        }

        return null;
    }


    private static <T extends PathNode<T>> String X_getDisplayName(T node) {
    	return X_getUniqueName(node, false);
    }


    private static <T extends PathNode<T>> String X_getUniqueName(T node, boolean defaultIndicesToZero){
    	// return the index as the name if this is a member of an array
    	if(node.getParent()!=null){
    		// An array element's index replaces its name completely.
    		Integer arrayIndex = ArrayUtils.getArrayElementIndex(node);
    		if(arrayIndex != null){
    			if(defaultIndicesToZero){
    				// set array index to zero
    				arrayIndex = Integer.valueOf(0);
    			}
    			return arrayIndex.toString();
    		}
    		return X_getUniqueNameWithinContainer(node);
    	}

    	// The root's segment is always "".
    	return ""; //$NON-NLS-1$
    }
 


    /*
     * Finds the unique name of the node given that the parent is node.getParent().
     * If an earlier sibling has the same name, appends the number of such earlier
     * siblings surrounded by square brackets. The first node with a name has no
     * square brackets.
     *
     * e.g.:  'x', 'x[1]'
     */
    private static <T extends PathNode<T>> String X_getUniqueNameWithinContainer(T node) {
    	// Counts earlier siblings with the same name by identity of position. Example: children
    	// named x, y, x, x give x, y, x[1], x[2]. If the node is not among its parent's children,
    	// every matching sibling is counted.
    	String name = X_getName(node);
    	int index = 0;
    	for (T sibling : node.getParent().getChildren()) {
    		if (sibling == node) {
    			break;
    		}
    		
    		String siblingName = X_getName(sibling);
    		if (name.equals(siblingName)) {
    			index ++;
    		}
    	}
    	
    	if (index > 0 ) {
    		return name + '[' + index + ']';
    	} 
    	
    	return name;
    }
    
    private static String X_getName(PathNode<?> node) {
    	String name = node.getName();

		// Stop ids being null.
		if (name == null || name.equals(""))  //$NON-NLS-1$
		{
			name = EMPTY_NAME;
		}    	
		
		return name;
    }
    
    /**
     * Gets the parent of 'node' specified by 'path'.
     * @param node  the node from which the parent path is resolved.
     */
	public static <T extends PathNode<T>> T getParent(T node, String path) {
    	// The parent path is resolved from the given node, not from the tree's root.
    	return getFromDisplayPathNotRoot(node, X_getParentPath(path));
    }
    
    private static String X_getParentPath(String path) {
    	// "/a/b" gives "/a" and "/a" gives "" (the root). With no separator the whole path is
    	// returned, so the parent of "a" is "a".
    	int i = path.lastIndexOf(MESSAGEFIELDNODE_PATH_SEPERARTOR);
    	
    	String parentPath = ""; //$NON-NLS-1$
    	if (i != -1) {
    		parentPath = path.substring(0, i);
    	} else {
    		parentPath = path;
    	}
    	return parentPath;
    }
    
    /**
     * Given a path like "/message1/header/a/b" this will return "b".
     * @param path  the path to query
     */
    public static String getLastPathComponent(String path) {
    	String res = path;
    	
    	int idx = path.lastIndexOf(MESSAGEFIELDNODE_PATH_SEPERARTOR);
    	// A trailing separator leaves the path unchanged: "/a/" returns "/a/".
    	if (idx != -1 && idx + 1 < path.length()) {
    		res = path.substring(idx + 1);
    	}
    	
    	return res;
    }
}
