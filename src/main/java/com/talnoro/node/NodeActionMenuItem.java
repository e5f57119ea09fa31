package com.talnoro.node;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

/**
 * A menu item for a node action: it follows the action's enabled state, and when chosen sends the
 * action to the listener its group holds at that time.
 */
public class NodeActionMenuItem extends JMenuItem implements ListeningNodeActionComponent {

    private static final long serialVersionUID = 1L;

    private final transient NodeAction m_action;
    private final transient PropertyChangeListener m_enabledListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            setEnabled(m_action.isEnabled());
        }
    };

    public NodeActionMenuItem(final NodeAction action, final NodeActionGroup group) {
        super(action.getName());
        m_action = action;
        setEnabled(action.isEnabled());
        action.addPropertyChangeListener(m_enabledListener);
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                NodeActionListener listener = group.getNodeActionListener();
                if (listener != null) {
                    listener.actionPerformed(new NodeActionEvent(NodeActionMenuItem.this, action, 0));
                }
            }
        });
    }

    @Override
    public void removeListener() {
        m_action.removePropertyChangeListener(m_enabledListener);
    }

    /**
     * @return the text of the item, by which menus find duplicate items.
     */
    @Override
    public String toString() {
        return getText();
    }
}
