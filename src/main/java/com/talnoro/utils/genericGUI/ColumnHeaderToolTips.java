/*
 * Shows a tooltip per column on a table header: add it as a mouse motion listener to the header
 * and give each column its text.
 */
package com.talnoro.utils.genericGUI;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ColumnHeaderToolTips extends MouseMotionAdapter {

    private final Map<TableColumn, String> m_tips = new HashMap<>();
    private TableColumn m_current;

    /** Sets the tooltip of the column; null for none. */
    public void setToolTip(TableColumn column, String tip) {
        m_tips.put(column, tip);
    }

    /** Removes every tooltip. */
    public void clear() {
        m_tips.clear();
        m_current = null;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        JTableHeader header = (JTableHeader) e.getSource();
        TableColumnModel columns = header.getColumnModel();
        int index = columns.getColumnIndexAtX(e.getX());
        TableColumn column = index >= 0 ? columns.getColumn(index) : null;
        if (column != m_current) {
            header.setToolTipText(column == null ? null : m_tips.get(column));
            m_current = column;
        }
    }
}
