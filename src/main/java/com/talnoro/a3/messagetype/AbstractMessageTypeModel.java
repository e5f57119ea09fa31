/*
 * Keeps an ordered list of message types with one selected entry and tells registered listeners
 * each time the selection is replaced. Subclasses fill the list through addMessageType, which also
 * selects the first entry added. Callers see the list only through a read-only view.
 */
package com.talnoro.a3.messagetype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractMessageTypeModel implements MessageTypeModel {

    /**
     * A HashSet, so adding the same listener twice registers it once, and listeners are notified
     * in no defined order.
     */
    private final Set<MessageTypeModelListener> m_ls = new HashSet<MessageTypeModelListener>();
    private final List<MessageType> m_data = new ArrayList<MessageType>();
    private MessageType m_selected;

    @Override
    public List<MessageType> getData() {
        // The view wraps the live list, so later additions show through it, but callers cannot
        // modify it.
        return Collections.unmodifiableList(m_data);
    }

    @Override
    public MessageType getSelected() {
        return m_selected;
    }

    /**
     * Set the selected message type.
     *
     * @param selected
     *            can be <code>null</code>.
     */
    @Override
    public void setSelected(final MessageType selected) {
        // With a non-null selection, an equal value is ignored and nobody is notified. With no
        // selection held, every call assigns and notifies, including a call with null.
        if (m_selected == null || m_selected != null && !m_selected.equals(selected)) {
            m_selected = selected;
            X_notify();
        }
    }

    @Override
    public void addListener(final MessageTypeModelListener l) {
        m_ls.add(l);
    }

    @Override
    public void removeListener(final MessageTypeModelListener l) {
        m_ls.remove(l);
    }

    private void X_notify() {
        for (final MessageTypeModelListener l : m_ls) {
            l.selectedMessageTypeChanged(m_selected);
        }
    }

    protected void addMessageType(final MessageType type) {
        m_data.add(type);
        // automatically set the first message type as the selection
        if (m_data.size() == 1) {
            setSelected(type);
        }
    }
}
