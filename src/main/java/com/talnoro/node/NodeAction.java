package com.talnoro.node;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * An action of a given type on a tree node, with a name and an enabled state. Performing it is up
 * to the NodeActionListener that receives its NodeActionEvent.
 */
public class NodeAction {

    /** The property fired when the enabled state changes. */
    public static final String ENABLED = "enabled"; //$NON-NLS-1$

    private final String m_name;
    private final NodeActionType m_type;
    private boolean m_enabled;
    private final PropertyChangeSupport m_changeSupport = new PropertyChangeSupport(this);

    /**
     * Creates an enabled action named after its type.
     */
    public NodeAction(NodeActionType type) {
        this(type.getDisplayName(), type, true);
    }

    /**
     * @param name the text shown for the action
     * @param type the type of the action
     * @param enabled whether the action starts enabled
     */
    public NodeAction(String name, NodeActionType type, boolean enabled) {
        m_name = name;
        m_type = type;
        m_enabled = enabled;
    }

    public String getName() {
        return m_name;
    }

    public NodeActionType getType() {
        return m_type;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    /**
     * Sets the enabled state and tells the listeners when it changes.
     */
    public void setEnabled(boolean enabled) {
        boolean old = m_enabled;
        m_enabled = enabled;
        m_changeSupport.firePropertyChange(ENABLED, old, enabled);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        m_changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        m_changeSupport.removePropertyChangeListener(listener);
    }
}
