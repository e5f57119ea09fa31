/*
 * Combo box model that remembers the items the user picks. It starts with the list kept under its
 * id in an MRUHistorySource; selecting an item moves it to the top and writes the first "max"
 * items back, most recent first. The list holds no item twice. Items added by code are appended
 * and are only remembered once picked or while they are among the first "max" items when
 * something is picked. A null source gives a model without memory.
 */
package com.talnoro.utils.genericGUI.comboboxes;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

public class MRUComboBoxModel extends AbstractListModel<Object> implements MutableComboBoxModel<Object> {

    private final String m_id;
    private final MRUHistorySource m_source;
    private final int m_max;
    private final List<Object> m_items = new ArrayList<Object>();
    private Object m_selected;

    /**
     * @param id the key of the history in the source
     * @param source the history source, or null
     * @param max the most items kept in the history
     */
    public MRUComboBoxModel(String id, MRUHistorySource source, int max) {
        m_id = id;
        m_source = source;
        m_max = max;
        if (source != null) {
            List<String> history = source.getHistory(id);
            if (history != null) {
                for (String item : history) {
                    if (m_items.size() >= max) {
                        break;
                    }
                    if (item != null && !m_items.contains(item)) {
                        m_items.add(item);
                    }
                }
            }
        }
        if (!m_items.isEmpty()) {
            m_selected = m_items.get(0);
        }
    }

    @Override
    public int getSize() {
        return m_items.size();
    }

    @Override
    public Object getElementAt(int index) {
        return index >= 0 && index < m_items.size() ? m_items.get(index) : null;
    }

    @Override
    public Object getSelectedItem() {
        return m_selected;
    }

    /**
     * Selects the item, moving it (or adding it) to the top of the list, and saves the history.
     */
    @Override
    public void setSelectedItem(Object item) {
        if (item == null) {
            if (m_selected != null) {
                m_selected = null;
                fireContentsChanged(this, -1, -1);
            }
            return;
        }
        if (!isHistoryItem(item)) {
            return;
        }
        int index = m_items.indexOf(item);
        if (index != 0) {
            if (index > 0) {
                m_items.remove(index);
                fireIntervalRemoved(this, index, index);
            }
            m_items.add(0, item);
            fireIntervalAdded(this, 0, 0);
        }
        m_selected = item;
        fireContentsChanged(this, -1, -1);
        X_saveHistory();
    }

    /** Whether the model holds an item equal to the given one. */
    public boolean contains(Object item) {
        return m_items.contains(item);
    }

    /**
     * Appends the item after the history items, unless the list already holds it. The first item
     * added to an empty model becomes the selection.
     */
    @Override
    public void addElement(Object item) {
        if (m_items.contains(item)) {
            return;
        }
        int index = getHistoryEnd();
        m_items.add(index, item);
        fireIntervalAdded(this, index, index);
        if (index == 0 && m_selected == null && item != null) {
            m_selected = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public void insertElementAt(Object item, int index) {
        m_items.add(index, item);
        fireIntervalAdded(this, index, index);
    }

    @Override
    public void removeElement(Object item) {
        int index = m_items.indexOf(item);
        if (index >= 0) {
            removeElementAt(index);
        }
    }

    /** Removes the item at the index; removing the selected item clears the selection. */
    @Override
    public void removeElementAt(int index) {
        Object removed = m_items.remove(index);
        fireIntervalRemoved(this, index, index);
        if (removed != null && removed.equals(m_selected)) {
            m_selected = null;
            fireContentsChanged(this, -1, -1);
        }
    }

    /**
     * The index after the last history item, where added items go.
     */
    protected int getHistoryEnd() {
        return m_items.size();
    }

    /**
     * Whether the item may be selected and remembered; false for entries that only trigger an
     * action.
     */
    protected boolean isHistoryItem(Object item) {
        return true;
    }

    private void X_saveHistory() {
        if (m_source == null) {
            return;
        }
        List<String> history = new ArrayList<String>();
        for (Object item : m_items) {
            if (history.size() >= m_max) {
                break;
            }
            if (item != null && isHistoryItem(item)) {
                history.add(item.toString());
            }
        }
        m_source.setHistory(m_id, history);
    }
}
