package com.talnoro.node;

import java.util.EnumMap;
import java.util.Map;

/**
 * One action of each type, enabled as a node supports them, and the listener that performs them.
 */
public class NodeActionGroup {

    private final Map<NodeActionType, NodeAction> m_actions = new EnumMap<NodeActionType, NodeAction>(NodeActionType.class);
    private NodeActionListener m_listener;

    public NodeActionGroup() {
        for (NodeActionType type : NodeActionType.values()) {
            m_actions.put(type, new NodeAction(type));
        }
    }

    /**
     * @return the action of the given type.
     */
    public NodeAction getAction(NodeActionType type) {
        return m_actions.get(type);
    }

    /**
     * Enables exactly the actions the node supports.
     */
    public void processActions(NodeActionSupport node) {
        for (NodeAction action : m_actions.values()) {
            action.setEnabled(node.isActionSupported(action.getType()));
        }
    }

    public NodeActionListener getNodeActionListener() {
        return m_listener;
    }

    public void setNodeActionListener(NodeActionListener listener) {
        m_listener = listener;
    }
}
