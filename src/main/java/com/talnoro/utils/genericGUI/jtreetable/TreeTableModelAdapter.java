/*
 * Table model over a TreeTableModel: its rows are the rows the JTree currently shows, so
 * expanding or collapsing a node, or a change to the tree model, changes the rows. Those changes
 * are announced on the event queue, once the tree has laid out its new rows. dispose() detaches
 * the adapter from the tree and the model.
 */
package com.talnoro.utils.genericGUI.jtreetable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public class TreeTableModelAdapter extends AbstractTableModel {

    private final TreeTableModel m_model;
    private final JTree m_tree;
    private final Listener m_listener = new Listener();

    public TreeTableModelAdapter(TreeTableModel model, JTree tree) {
        m_model = model;
        m_tree = tree;
        tree.addTreeExpansionListener(m_listener);
        model.addTreeModelListener(m_listener);
    }

    /** Stops listening to the tree and the model. */
    public void dispose() {
        m_tree.removeTreeExpansionListener(m_listener);
        m_model.removeTreeModelListener(m_listener);
    }

    /** The tree node shown at the row, or null. */
    public Object nodeForRow(int row) {
        TreePath path = m_tree.getPathForRow(row);
        return path == null ? null : path.getLastPathComponent();
    }

    @Override
    public int getRowCount() {
        return m_tree.getRowCount();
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
    public Object getValueAt(int row, int column) {
        Object node = nodeForRow(row);
        return node == null ? null : m_model.getValueAt(node, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        Object node = nodeForRow(row);
        return node != null && m_model.isCellEditable(node, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Object node = nodeForRow(row);
        if (node != null) {
            m_model.setValueAt(value, node, column);
        }
    }

    private void X_delayedFireTableDataChanged() {
        SwingUtilities.invokeLater(this::fireTableDataChanged);
    }

    private class Listener implements TreeExpansionListener, TreeModelListener {
        @Override
        public void treeExpanded(TreeExpansionEvent event) {
            X_delayedFireTableDataChanged();
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event) {
            X_delayedFireTableDataChanged();
        }

        @Override
        public void treeNodesChanged(TreeModelEvent e) {
            X_delayedFireTableDataChanged();
        }

        @Override
        public void treeNodesInserted(TreeModelEvent e) {
            X_delayedFireTableDataChanged();
        }

        @Override
        public void treeNodesRemoved(TreeModelEvent e) {
            X_delayedFireTableDataChanged();
        }

        @Override
        public void treeStructureChanged(TreeModelEvent e) {
            X_delayedFireTableDataChanged();
        }
    }
}
