/*
 * Helpers for JTables: icons in column headers, row heights that fit the font, and selecting rows
 * by index.
 */
package com.talnoro.utils.genericGUI.table;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public final class JTableUtils {

    private JTableUtils() {
    }

    /**
     * Shows the icon mapped to each column's model index in that column's header, next to its
     * name; other columns keep their plain header.
     */
    public static void setHeaderIconRenderer(final JTable table, final Map<Integer, Icon> icons) {
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            final Icon icon = icons.get(column.getModelIndex());
            if (icon != null) {
                column.setHeaderRenderer(new TableCellRenderer() {
                    @Override
                    public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
                        Component c = t.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(t, value, isSelected, hasFocus, row, col);
                        if (c instanceof JLabel) {
                            ((JLabel) c).setIcon(icon);
                        }
                        return c;
                    }
                });
            }
        }
    }

    /** Makes the rows at least as high as a line of the table's font needs. */
    public static void resizeRowHeightForFont(JTable table) {
        FontMetrics metrics = table.getFontMetrics(table.getFont());
        int height = metrics.getHeight() + 2;
        if (table.getRowHeight() < height) {
            table.setRowHeight(height);
        }
    }

    /**
     * Selects the given rows that exist in the table, instead of the current selection, and
     * scrolls to the first; with no such rows the selection is left alone.
     */
    static void selectRows(JTable table, List<Integer> rows) {
        int first = -1;
        for (Integer row : rows) {
            if (row != null && row >= 0 && row < table.getRowCount()) {
                if (first < 0) {
                    first = row;
                    table.clearSelection();
                }
                table.addRowSelectionInterval(row, row);
            }
        }
        if (first >= 0) {
            table.scrollRectToVisible(table.getCellRect(first, 0, true));
        }
    }
}
