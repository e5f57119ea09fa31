/*
 * A tree model whose nodes also have values in columns, for a JTreeTable. The column whose class
 * is TreeTableModel itself is the one drawn as the tree.
 */
package com.talnoro.utils.genericGUI.jtreetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    /** The class of the column's values; TreeTableModel.class marks the tree column. */
    Class<?> getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object value, Object node, int column);
}
