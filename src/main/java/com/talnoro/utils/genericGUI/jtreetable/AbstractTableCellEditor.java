/*
 * Base table cell editor that holds the value being edited. Subclasses build the editing component
 * and may read the edited value back from it; a mouse starts editing after getClickCountToStart()
 * clicks (one by default), anything else at once.
 */
package com.talnoro.utils.genericGUI.jtreetable;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private Object m_value;
    private int m_clickCountToStart = 1;

    /** Keeps the value being edited. */
    public void setCellEditorValue(Object value) {
        m_value = value;
    }

    @Override
    public Object getCellEditorValue() {
        return m_value;
    }

    public void setClickCountToStart(int count) {
        m_clickCountToStart = count;
    }

    public int getClickCountToStart() {
        return m_clickCountToStart;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            return ((MouseEvent) e).getClickCount() >= m_clickCountToStart;
        }
        return true;
    }
}
