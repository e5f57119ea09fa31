/*
 * A table whose tree column draws a JTree, one tree row per table row, so a tree model can show
 * values in further columns. The tree and the table share one selection: the tree's selected
 * paths are the truth, and the table's row selection is rebuilt from them whenever the rows change
 * (expand, collapse, model change). Mouse presses on the tree column go to the tree, so its
 * handles expand and collapse nodes; the node text is edited in place by TreeTableCellEditor,
 * started from the keyboard.
 */
package com.talnoro.utils.genericGUI.jtreetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class JTreeTable extends JTable {

    private final TreeTableCellRenderer m_tree;
    private final ListToTreeSelectionModelWrapper m_selection;

    public JTreeTable(TreeTableModel model) {
        super();
        m_tree = new TreeTableCellRenderer(model);
        super.setModel(new TreeTableModelAdapter(model, m_tree));

        m_selection = new ListToTreeSelectionModelWrapper();
        m_tree.setSelectionModel(m_selection);
        setSelectionModel(m_selection.getListSelectionModel());

        setDefaultRenderer(TreeTableModel.class, m_tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor(this));

        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        if (m_tree.getRowHeight() < 1) {
            setRowHeight(18);
        }
    }

    /** The tree drawn in the tree column. */
    public JTree getTree() {
        return m_tree;
    }

    /** The view column drawn as the tree, or -1. */
    public int getTreeColumn() {
        for (int column = 0; column < getColumnCount(); column++) {
            if (getColumnClass(column) == TreeTableModel.class) {
                return column;
            }
        }
        return -1;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (m_tree != null) {
            m_tree.updateUI();
        }
    }

    @Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (m_tree != null && m_tree.getRowHeight() != rowHeight) {
            m_tree.setRowHeight(getRowHeight());
        }
    }

    /**
     * Rebuilds the row selection from the tree's selected paths after the rows change, instead of
     * losing it.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        if (m_selection == null) {
            super.tableChanged(e);
            return;
        }
        m_selection.m_updating = true;
        try {
            super.tableChanged(e);
        } finally {
            m_selection.m_updating = false;
        }
        m_selection.resetRowSelection();
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        boolean editing = super.editCellAt(row, column, e);
        if (editing && getColumnClass(column) == TreeTableModel.class) {
            repaint(getCellRect(row, column, false));
        }
        return editing;
    }

    /**
     * The JTree that draws the tree column: each table cell paints the band of the tree for its
     * row.
     */
    public class TreeTableCellRenderer extends JTree implements TableCellRenderer {
        private int m_visibleRow;

        TreeTableCellRenderer(TreeModel model) {
            super(model);
        }

        @Override
        public void setRowHeight(int rowHeight) {
            if (rowHeight > 0) {
                super.setRowHeight(rowHeight);
                if (JTreeTable.this.getRowHeight() != rowHeight) {
                    JTreeTable.this.setRowHeight(getRowHeight());
                }
            }
        }

        @Override
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            g.translate(0, -m_visibleRow * getRowHeight());
            super.paint(g);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            m_visibleRow = row;
            return this;
        }
    }

    /**
     * Edits the text of a node in the tree column, in a text field placed where the node's text
     * is drawn. Mouse events are handed to the tree and never start an edit.
     */
    public static class TreeTableCellEditor extends DefaultCellEditor {
        private final JTreeTable m_treeTable;

        public TreeTableCellEditor(JTreeTable treeTable) {
            super(new TreeTableTextField());
            m_treeTable = treeTable;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            JTree tree = m_treeTable.getTree();
            Rectangle bounds = tree.getRowBounds(row);
            int offset = bounds == null ? 0 : bounds.x;
            TreeCellRenderer renderer = tree.getCellRenderer();
            if (renderer instanceof DefaultTreeCellRenderer && tree.getPathForRow(row) != null) {
                Object node = tree.getPathForRow(row).getLastPathComponent();
                DefaultTreeCellRenderer label = (DefaultTreeCellRenderer) renderer;
                Icon icon = tree.getModel().isLeaf(node) ? label.getLeafIcon()
                        : tree.isExpanded(row) ? label.getOpenIcon() : label.getClosedIcon();
                if (icon != null) {
                    offset += icon.getIconWidth() + label.getIconTextGap();
                }
            }
            ((TreeTableTextField) getComponent()).m_offset = offset;
            return component;
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                int column = m_treeTable.getTreeColumn();
                if (column >= 0) {
                    MouseEvent me = (MouseEvent) e;
                    int x = me.getX() - m_treeTable.getCellRect(0, column, true).x;
                    JTree tree = m_treeTable.getTree();
                    tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(), x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton()));
                }
                return false;
            }
            return true;
        }
    }

    private static class TreeTableTextField extends JTextField {
        private int m_offset;

        @Override
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x + m_offset, y, w - m_offset, h);
        }
    }

    /**
     * Tree selection model that keeps the table's list selection model in step with it.
     */
    private class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {
        private boolean m_updating;

        ListToTreeSelectionModelWrapper() {
            getListSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    X_updateSelectedPathsFromSelectedRows();
                }
            });
        }

        ListSelectionModel getListSelectionModel() {
            return listSelectionModel;
        }

        @Override
        public void resetRowSelection() {
            if (!m_updating) {
                m_updating = true;
                try {
                    super.resetRowSelection();
                } finally {
                    m_updating = false;
                }
            }
        }

        private void X_updateSelectedPathsFromSelectedRows() {
            if (m_updating) {
                return;
            }
            m_updating = true;
            try {
                int min = listSelectionModel.getMinSelectionIndex();
                int max = listSelectionModel.getMaxSelectionIndex();
                clearSelection();
                if (min != -1 && max != -1) {
                    for (int row = min; row <= max; row++) {
                        if (listSelectionModel.isSelectedIndex(row)) {
                            TreePath path = m_tree.getPathForRow(row);
                            if (path != null) {
                                addSelectionPath(path);
                            }
                        }
                    }
                }
            } finally {
                m_updating = false;
            }
        }
    }
}
