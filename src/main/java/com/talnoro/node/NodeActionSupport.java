package com.talnoro.node;

import java.util.Set;

/**
 * Says which node actions a node supports.
 */
public interface NodeActionSupport {

    /**
     * Sets whether a sibling can be added after the node, a sibling inserted before it, and a
     * child added to it.
     */
    void configureDefaultActions(boolean canAddSibling, boolean canInsertSibling, boolean canAddChild);

    void setSupportedAction(NodeActionType nodeAction, boolean isSupported);

    void setSupportedAction(Set<NodeActionType> nodeActions, boolean isSupported);

    boolean isActionSupported(NodeActionType nodeAction);
}
