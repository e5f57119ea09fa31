package com.talnoro.node;

import java.util.LinkedList;

/**
 * Helpers for tree nodes.
 */
public final class INodes {

    private INodes() {
    }

    /**
     * @return the nodes from the root of the node's tree down to the node itself.
     */
    public static Object[] getPath(INode<?> node) {
        LinkedList<Object> path = new LinkedList<Object>();
        for (INode<?> n = node; n != null; n = n.getParent()) {
            path.addFirst(n);
        }
        return path.toArray();
    }
}
