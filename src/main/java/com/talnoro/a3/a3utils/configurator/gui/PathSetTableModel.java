/*
 * Adapts a PathSet to a two-column Swing table of resource name and directory path. Every call
 * reads the set's current element list, so row count and values follow it directly. The insert,
 * remove and set methods change the set and then fire the matching row event, which is how
 * PathSetPanel's listeners learn of edits.
 */
package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.a3utils.configurator.PathElement;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.a3.nls.GHMessages;

import javax.swing.table.AbstractTableModel;

public class PathSetTableModel extends AbstractTableModel{
    private final PathSet m_pathSet;
    
    public PathSetTableModel(PathSet pathset){
        m_pathSet = pathset;
    }
    
    public PathElement getPathElement(int index){
        return m_pathSet.getPathElements().get(index);
    }
    
    public int getColumnCount(){
        return 2;
    }
    
    public int getRowCount(){
        return m_pathSet.getPathElements().size();
    }
    
    public String getColumnName(int column){
        switch(column){
            case 0: return GHMessages.PathSetTableModel_resource;
            case 1: return GHMessages.PathSetTableModel_directoryPath;
            default: return super.getColumnName(column);
        }
    }
    
    /**
     * Column 0 returns the name and column 1 the location. Any other column index returns null.
     */
    public Object getValueAt(int row, int column){
        PathElement element = m_pathSet.getPathElements().get(row);
        switch(column){
            case 0:
                return element.getName();
            case 1:
                return element.getLocation();
        }
        return null;
    }

    public void insertRow(int index, PathElement pathElement) {
        m_pathSet.addPathElement(index, pathElement);
        fireTableRowsInserted(index, index);
    }
    
    public void removeRow(int index) {
        m_pathSet.removePathElement(index);
        fireTableRowsDeleted(index, index);
    }

    /**
     * This has a different signature from AbstractTableModel's setValueAt(Object, int, int), so
     * JTable cell editing never reaches it. Updates happen only through explicit calls.
     */
    public void setValueAt(PathElement element, int index){
        m_pathSet.setPathElement(index, element);
        fireTableRowsUpdated(index, index);
    }
}
