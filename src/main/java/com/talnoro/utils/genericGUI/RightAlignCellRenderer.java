/*
 * Renders text right-aligned in a table column. Text too long for the column is cut at its start,
 * behind "...", so its end (for example the last part of a path) stays visible.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class RightAlignCellRenderer extends DefaultTableCellRenderer {

    private static final String ELLIPSIS = "..."; //$NON-NLS-1$

    private final TableColumn m_column;
    private final boolean m_fullTextToolTip;

    /**
     * @param column the column rendered, whose width the text is cut to
     * @param fullTextToolTip whether the whole text is shown as the cell's tooltip
     */
    public RightAlignCellRenderer(TableColumn column, boolean fullTextToolTip) {
        m_column = column;
        m_fullTextToolTip = fullTextToolTip;
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String text = value == null ? "" : value.toString(); //$NON-NLS-1$
        Insets insets = getInsets();
        int available = m_column.getWidth() - insets.left - insets.right;
        setText(cutToWidth(text, getFontMetrics(getFont()), available));
        setToolTipText(m_fullTextToolTip ? text : null);
        return this;
    }

    /** The text, or its longest ending behind "..." that fits the width. */
    static String cutToWidth(String text, FontMetrics metrics, int width) {
        if (metrics.stringWidth(text) <= width) {
            return text;
        }
        for (int start = 1; start < text.length(); start++) {
            String cut = ELLIPSIS + text.substring(start);
            if (metrics.stringWidth(cut) <= width) {
                return cut;
            }
        }
        return ELLIPSIS;
    }
}
