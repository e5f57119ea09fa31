package com.talnoro.swing.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

/**
 * A table model of the JVM's system properties, one row a property sorted by name, with a name
 * column and a value column. The rows are read when the model is made.
 */
public class JVMInfoMOD extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = { "Property", "Value" }; //$NON-NLS-1$ //$NON-NLS-2$

    private final List<String[]> m_rows = new ArrayList<String[]>();

    public JVMInfoMOD() {
        Properties properties = System.getProperties();
        for (String name : new TreeSet<String>(properties.stringPropertyNames())) {
            m_rows.add(new String[] { name, properties.getProperty(name) });
        }
    }

    @Override
    public int getRowCount() {
        return m_rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return m_rows.get(rowIndex)[columnIndex];
    }
}
