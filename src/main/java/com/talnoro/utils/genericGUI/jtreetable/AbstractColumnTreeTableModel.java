/*
 * Base tree table model with a fixed root and one column object (for example an enum constant)
 * per column. It keeps the tree model listeners and fires their events; subclasses supply the
 * children and the column values. Like the Swing models, listeners are told last added first.
 */
package com.talnoro.utils.genericGUI.jtreetable;

import java.util.function.BiConsumer;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public abstract class AbstractColumnTreeTableModel<T> implements TreeTableModel {

    private final Object m_root;
    private final T[] m_columns;
    private final EventListenerList m_listeners = new EventListenerList();

    @SafeVarargs
    public AbstractColumnTreeTableModel(Object root, T... columns) {
        m_root = root;
        m_columns = columns;
    }

    @Override
    public Object getRoot() {
        return m_root;
    }

    /** The column object at the model index. */
    public T getColumn(int column) {
        // An index outside 0 to getColumnCount() - 1 throws ArrayIndexOutOfBoundsException.
        return m_columns[column];
    }

    /** The model index of the column object, or -1 when the model has no such column. */
    public int indexOfColumn(T column) {
        for (int i = 0; i < m_columns.length; i++) {
            // Compares by identity, which suits enum constants; a distinct object that is only
            // equal to a column yields -1.
            if (m_columns[i] == column) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getColumnCount() {
        return m_columns.length;
    }

    @Override
    public String getColumnName(int column) {
        // Uses the column object's toString, so an enum column shows its constant name, and a null
        // column shows "null".
        return String.valueOf(getColumn(column));
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return Object.class;
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        // Only a column whose class is TreeTableModel.class is editable. The base getColumnClass
        // returns Object.class, so no cell is editable until a subclass reports the tree column
        // that way; JTreeTable also uses that class to find the column it draws as the tree.
        return getColumnClass(column) == TreeTableModel.class;
    }

    @Override
    public void setValueAt(Object value, Object node, int column) {
    }

    @Override
    public boolean isLeaf(Object node) {
        // A node counts as a leaf whenever it has no children right now, so a parent whose
        // children are not loaded yet shows without an expand handle.
        return getChildCount(node) == 0;
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // Calls getChildCount on every pass and getChild for each index, so the cost is linear in
        // the child count. Children are matched by identity; a child that is not found gives -1.
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i) == child) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        m_listeners.add(TreeModelListener.class, l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        m_listeners.remove(TreeModelListener.class, l);
    }

    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        // One event object is built and handed to every listener.
        X_fire(new TreeModelEvent(source, path, childIndices, children), TreeModelListener::treeNodesChanged);
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        X_fire(new TreeModelEvent(source, path, childIndices, children), TreeModelListener::treeNodesInserted);
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        X_fire(new TreeModelEvent(source, path, childIndices, children), TreeModelListener::treeNodesRemoved);
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        X_fire(new TreeModelEvent(source, path, childIndices, children), TreeModelListener::treeStructureChanged);
    }

    private void X_fire(TreeModelEvent e, BiConsumer<TreeModelListener, TreeModelEvent> call) {
        // getListeners returns a new array, so a listener that removes itself during dispatch does
        // not disturb this loop.
        TreeModelListener[] listeners = m_listeners.getListeners(TreeModelListener.class);
        for (int i = listeners.length - 1; i >= 0; i--) {
            call.accept(listeners[i], e);
        }
    }
}
