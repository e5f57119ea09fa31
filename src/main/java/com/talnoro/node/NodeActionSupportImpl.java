/*
 * Records which node action types a node supports in one enum set that starts full. The bulk and
 * default-configuration setters both work through the single-type setter, and isActionSupported
 * only reads the set.
 */
package com.talnoro.node;

import java.util.EnumSet;
import java.util.Set;

/**
 * Keeps the set of supported node actions; every action is supported until it is switched off.
 */
public class NodeActionSupportImpl implements NodeActionSupport {

    /**
     * Starting with every type means a type never switched off reads as supported.
     */
    private final Set<NodeActionType> m_supported = EnumSet.allOf(NodeActionType.class);

    @Override
    public void configureDefaultActions(boolean canAddSibling, boolean canInsertSibling, boolean canAddChild) {
        setSupportedAction(NodeActionType.ADD_SIBLING, canAddSibling);
        setSupportedAction(NodeActionType.INSERT_SIBLING, canInsertSibling);
        setSupportedAction(NodeActionType.ADD_CHILD, canAddChild);
    }

    @Override
    public void setSupportedAction(NodeActionType nodeAction, boolean isSupported) {
        if (isSupported) {
            m_supported.add(nodeAction);
        } else {
            // Removing a type that is not in the set changes nothing.
            m_supported.remove(nodeAction);
        }
    }

    @Override
    public void setSupportedAction(Set<NodeActionType> nodeActions, boolean isSupported) {
        for (NodeActionType nodeAction : nodeActions) {
            setSupportedAction(nodeAction, isSupported);
        }
    }

    @Override
    public boolean isActionSupported(NodeActionType nodeAction) {
        return m_supported.contains(nodeAction);
    }
}
