/*
 * A table model in front of another that shows its rows sorted by one column. Clicking a column
 * header (once setTableHeader is called) sorts by that column ascending, then descending, then
 * back to the wrapped model's order; the sorted header shows an arrow. Texts compare as the
 * default locale sorts them, other Comparable values of one class by their natural order, and
 * anything else by its text; nulls come first and equal values keep the wrapped model's order.
 * Changes in the wrapped model are passed on, re-sorting when sorted.
 */
package com.talnoro.utils.genericGUI.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Sorts by keeping a permutation, m_viewToModel, that every row access goes through by way of
 * modelIndex. X_getViewToModel builds the array lazily, and it is set to null whenever the sort
 * settings or the wrapped model change, so the next access rebuilds it. A listener on the wrapped
 * model passes its events on. setTableHeader installs a mouse listener and an ArrowHeaderRenderer
 * on the header, and both read the status through getSortingStatus. Only the row order changes;
 * column counts, names and classes pass straight through.
 */
public class TableSorter extends AbstractTableModel {

    /**
     * These values also multiply each comparison in X_getViewToModel, so -1 reverses the order.
     */
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private final TableModel m_model;
    private final Collator m_collator = Collator.getInstance();
    private int m_sortColumn = -1;
    private int m_status = NOT_SORTED;
    /**
     * Entry i is the wrapped model's row shown at view row i; null means it must be rebuilt.
     */
    private int[] m_viewToModel;
    private JTableHeader m_header;
    private final MouseAdapter m_headerListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            int viewColumn = m_header.columnAtPoint(e.getPoint());
            if (viewColumn < 0) {
                return;
            }
            // The click gives a view column, and converting it to the model index keeps the sort
            // on the right column after columns are dragged.
            int column = m_header.getColumnModel().getColumn(viewColumn).getModelIndex();
            int status = getSortingStatus(column);
            // Each click on one column moves it from NOT_SORTED to ASCENDING to DESCENDING and
            // back. Clicking another column starts that column at ASCENDING, because
            // getSortingStatus reports NOT_SORTED for it.
            setSortingStatus(column, status == NOT_SORTED ? ASCENDING : status == ASCENDING ? DESCENDING : NOT_SORTED);
        }
    };

    public TableSorter(TableModel model) {
        m_model = model;
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                m_viewToModel = null;
                // When unsorted, view rows equal model rows, so the event's row range is passed on
                // unchanged. When sorted, the changed rows may sit anywhere in the view, so a full
                // data change is fired instead.
                if (m_status == NOT_SORTED || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                    fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
                } else {
                    fireTableDataChanged();
                }
            }
        });
    }

    /** Sorts when the header's columns are clicked, and draws the sort arrow in it. */
    public void setTableHeader(JTableHeader header) {
        // The old header loses the listener and gets back the renderer it had before, so renderers
        // do not nest when headers are switched.
        if (m_header != null) {
            m_header.removeMouseListener(m_headerListener);
            TableCellRenderer renderer = m_header.getDefaultRenderer();
            if (renderer instanceof ArrowHeaderRenderer) {
                m_header.setDefaultRenderer(((ArrowHeaderRenderer) renderer).m_delegate);
            }
        }
        m_header = header;
        if (header != null) {
            header.addMouseListener(m_headerListener);
            header.setDefaultRenderer(new ArrowHeaderRenderer(header.getDefaultRenderer()));
        }
    }

    /** ASCENDING, DESCENDING or NOT_SORTED for the model column. */
    public int getSortingStatus(int column) {
        return column == m_sortColumn ? m_status : NOT_SORTED;
    }

    /** Sorts by the model column in the given direction; NOT_SORTED restores the model's order. */
    public void setSortingStatus(int column, int status) {
        // With NOT_SORTED the column is cleared to -1, so no column reports a status. Any other
        // value is kept, and its sign sets the direction.
        m_sortColumn = status == NOT_SORTED ? -1 : column;
        m_status = status == NOT_SORTED ? NOT_SORTED : status;
        m_viewToModel = null;
        fireTableDataChanged();
        if (m_header != null) {
            m_header.repaint();
        }
    }

    /** The row of the wrapped model shown at the view row. */
    public int modelIndex(int viewIndex) {
        return X_getViewToModel()[viewIndex];
    }

    private int[] X_getViewToModel() {
        if (m_viewToModel == null) {
            int rows = m_model.getRowCount();
            // Sorting with a Comparator needs boxed Integers, and this object sort is stable, so
            // rows with equal values keep the model's order.
            Integer[] order = new Integer[rows];
            for (int i = 0; i < rows; i++) {
                order[i] = i;
            }
            if (m_status != NOT_SORTED) {
                // For example, values "b", "a" and null in model rows 0 to 2 give the order 2, 1,
                // 0 when ascending and 0, 1, 2 when descending, so nulls come last when
                // descending.
                Comparator<Integer> comparator = (a, b) -> m_status * X_compare(m_model.getValueAt(a, m_sortColumn), m_model.getValueAt(b, m_sortColumn));
                Arrays.sort(order, comparator);
            }
            m_viewToModel = new int[rows];
            for (int i = 0; i < rows; i++) {
                m_viewToModel[i] = order[i];
            }
        }
        return m_viewToModel;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private int X_compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String && b instanceof String) {
            return m_collator.compare(a, b);
        }
        // Requiring the same class keeps compareTo from getting a foreign type. Mixed classes,
        // such as an Integer and a Long, are compared as texts.
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return m_collator.compare(a.toString(), b.toString());
    }

    @Override
    public int getRowCount() {
        return m_model.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return m_model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return m_model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return m_model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return m_model.isCellEditable(modelIndex(row), column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return m_model.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        m_model.setValueAt(value, modelIndex(row), column);
    }

    private class ArrowHeaderRenderer implements TableCellRenderer {
        private final TableCellRenderer m_delegate;

        ArrowHeaderRenderer(TableCellRenderer delegate) {
            m_delegate = delegate;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = m_delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (c instanceof JLabel) {
                // The header passes a view column; with no table, it is taken as a model column.
                int modelColumn = table == null ? column : table.convertColumnIndexToModel(column);
                // The icon is set on every call, null included, so an arrow for one column does
                // not show on another if the delegate reuses its label. The text sits to the left
                // of the arrow.
                int status = getSortingStatus(modelColumn);
                ((JLabel) c).setHorizontalTextPosition(JLabel.LEFT);
                ((JLabel) c).setIcon(status == NOT_SORTED ? null : new Arrow(status == DESCENDING));
            }
            return c;
        }
    }

    private static class Arrow implements Icon {
        private final boolean m_descending;

        Arrow(boolean descending) {
            m_descending = descending;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Color colour = c == null ? Color.GRAY : c.getForeground();
            g.setColor(colour);
            // The triangle fills the 9 by 9 icon: descending has its flat side at the top and
            // points down, and ascending points up.
            int[] xs = { x, x + 8, x + 4 };
            int[] ys = m_descending ? new int[] { y + 2, y + 2, y + 7 } : new int[] { y + 7, y + 7, y + 2 };
            g.fillPolygon(xs, ys, 3);
        }

        @Override
        public int getIconWidth() {
            return 9;
        }

        @Override
        public int getIconHeight() {
            return 9;
        }
    }
}
