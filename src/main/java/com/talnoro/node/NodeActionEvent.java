package com.talnoro.node;

import java.util.EventObject;

/**
 * Tells a NodeActionListener that a node action is to be performed. Event id 0 means the action
 * was invoked.
 */
public class NodeActionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient NodeAction m_action;
    private final int m_eventID;

    public NodeActionEvent(Object source, NodeAction action, int eventID) {
        super(source);
        m_action = action;
        m_eventID = eventID;
    }

    public NodeAction getAction() {
        return m_action;
    }

    public int getEventID() {
        return m_eventID;
    }
}
