/*
 * Presents a MessageTypeModel as a Swing ComboBoxModel. Size, elements and selection are read from
 * the model on every call. A selection made through the combo is pushed into the model and then
 * announced to the combo's own list listeners.
 */
package com.talnoro.a3.messagetype;

import java.util.HashSet;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class ComboBoxModelAdaptor implements ComboBoxModel {
    private final Set<ListDataListener> m_ls = new HashSet<ListDataListener>();
    private final MessageTypeModel m_adapted;

    public ComboBoxModelAdaptor(final MessageTypeModel adapted) {
        super();
        m_adapted = adapted;
    }

    @Override
    public Object getSelectedItem() {
        return m_adapted.getSelected();
    }

    @Override
    public void setSelectedItem(final Object anItem) {
        // Items that are not a MessageType, null included, are ignored. The event index is the
        // item's position in the model's list, so an item that is not in the list gives -1.
        if (anItem instanceof MessageType) {
            m_adapted.setSelected((MessageType) anItem);
            final int index = m_adapted.getData().indexOf(anItem);
            for (final ListDataListener l : m_ls) {
                l.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index, index));
            }
        }

    }

    @Override
    public void removeListDataListener(final ListDataListener l) {
        m_ls.remove(l);
    }

    @Override
    public void addListDataListener(final ListDataListener l) {
        m_ls.add(l);
    }

    @Override
    public Object getElementAt(final int index) {
        return m_adapted.getData().get(index);
    }

    @Override
    public int getSize() {
        return m_adapted.getData().size();
    }
}
