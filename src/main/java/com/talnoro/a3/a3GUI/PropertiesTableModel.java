/*
 * Table model over a list of MessageProperty objects, shown as four columns: name, type, value and
 * enabled. The list order is the row order. addRow, editRow and removeRow re-sort the list by
 * name, fire a full data change and then reselect a row in the JTable they are given.
 * setProperties does not sort. Only the enabled column can be edited, and setValueAt writes just
 * that flag.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class PropertiesTableModel extends AbstractTableModel
{

    /**
     * Localised header texts. The value header goes through getValueColumnLabel instead of this
     * constant, so a subclass can replace it.
     */
    private static final String NAME_COLUMN_NAME = GHMessages.PropertiesTableModel_name;
    private static final String TYPE_COLUMN_NAME = GHMessages.PropertiesTableModel_type;
    private static final String VALUE_COLUMN_NAME = GHMessages.PropertiesTableModel_value;
    private static final String ENABLE_COLUMN_NAME = GHMessages.PropertiesTableModel_enabled;

    /**
     * Fixed model column positions, which match the count of 4 from getColumnCount. Removing a
     * column from a view leaves these model indices unchanged.
     */
    static final int NAME_INDEX = 0;
    static final int TYPE_INDEX = 1;
    static final int VALUE_INDEX = 2;
    static final int ENABLE_INDEX = 3;

    /**
     * Holds the same MessageProperty objects that callers pass in. A change made to one of them
     * elsewhere shows in the table after the next data-change event.
     */
    private final List<MessageProperty> m_properties = new ArrayList<MessageProperty>();

    /**
     * A null array leaves the model empty.
     */
    public PropertiesTableModel(final MessageProperty[] properties) {
        setProperties(properties);
    }

    @Override
    public String getColumnName(final int col) {
        if (col == NAME_INDEX) {
            return NAME_COLUMN_NAME;
        }

        if (col == TYPE_INDEX) {
            return TYPE_COLUMN_NAME;
        }

        if (col == VALUE_INDEX) {
            return getValueColumnLabel();
        }

        if (col == ENABLE_INDEX) {
            return ENABLE_COLUMN_NAME;
        }

        return null;
    }

    @Override
    public Class<?> getColumnClass(final int col) {
        // Returning Boolean lets JTable's default renderer draw this column as a checkbox.
        if (col == ENABLE_INDEX) {
            return Boolean.class;
        }
        return Object.class;
    }

    /**
     * Creates the value column's label in the table.
     *
     * @return the label of the value column in the table.
     */
    protected String getValueColumnLabel() {
        return VALUE_COLUMN_NAME;
    }

    public Iterator<MessageProperty> getProperties() {
        return m_properties.iterator();
    }

    public MessageProperty[] getPropertiesArray() {
        // Returns a new array, so reordering that array does not affect the model.
        return m_properties.toArray(new MessageProperty[0]);
    }

    /**
     * Names come back in the current row order and can include null.
     */
    public Collection<String> getPropertyNames() {
        final List<String> names = new ArrayList<String>();
        final Iterator<MessageProperty> i = getProperties();
        while (i.hasNext()) {
            final MessageProperty mp = i.next();
            names.add(mp.getName());
        }
        return names;
    }

    // Internal properties methods
    public void addRow(final MessageProperty prop, final JTable parent) {
        // Adding before sorting puts the new row at its name-sorted position. For rows "b" and
        // "d", adding "c" puts it at index 1, and index 1 is then selected.
        m_properties.add(prop);
        sort();
        fireTableDataChanged();

        // select this item
        final int index = getIndexOfVar(prop);
        parent.getSelectionModel().setSelectionInterval(index, index);
    }

    /**
     * The list itself is left unchanged. The caller has usually already altered var, perhaps
     * renaming it, so a re-sort moves it to its new position before it is reselected.
     */
    public void editRow(final MessageProperty var, final JTable parent) {
        sort();
        fireTableDataChanged();

        // select this item
        final int index = getIndexOfVar(var);
        parent.getSelectionModel().setSelectionInterval(index, index);
    }

    public void removeRow(final int index, final JTable parent) {
        // index has to be a valid row here, or remove throws before the try block is reached.
        m_properties.remove(index);
        sort();
        fireTableDataChanged();

        // Select the nearest item
        try {
            // Picks the nearest surviving row at or below index. With 3 rows, removing index 2
            // leaves 2 rows, and the loop skips 2 and selects 1. Removing index 0 selects the row
            // that moved up into position 0.
            if (getRowCount() > 0) {
                int sel = -1;
                for (int i = index; i >= 0; i--) {
                    if (i < getRowCount()) {
                        sel = i;
                        break;
                    }
                }

                if (sel == -1) {
                    for (int i = 0; i <= index; i++) {
                        if (i < getRowCount()) {
                            sel = i;
                            break;
                        }
                    }
                }
                if (sel != -1) {
                    parent.getSelectionModel().setSelectionInterval(sel, sel);
                }
            }
        } catch (final Exception e) {
        }
    }

    public int getIndexOfVar(final MessageProperty prop) {
        // Matching uses MessageProperty equality. The result is the first match, or -1.
        return m_properties.indexOf(prop);
    }

    public void sort() {
        // Sorts by name with a locale-sensitive comparison, treating null names as "".
        // Collections.sort is stable, so properties with the same name keep their relative order.
        Collections.sort(m_properties, new Comparator<MessageProperty>() {
            @Override
            public int compare(final MessageProperty o1, final MessageProperty o2) {
                final String name1 = o1.getName();
                final String name2 = o2.getName();
                return LocaleSensitiveStringComparator.compare((name1 == null ? "" : name1), (name2 == null ? "" : name2));
            }
        });
    }

    public MessageProperty getProperty(final int index) {
        // An out-of-range index, for example -1 from a table with no selection, returns null
        // rather than throwing.
        if (index >= 0 && index < m_properties.size()) {
            return m_properties.get(index);
        } else {
            return null;
        }
    }

    public MessageProperty getProperty(final String name) {
        // Linear scan in which the first match in row order wins. A null name never matches.
        for (int i = 0; i < m_properties.size(); i++) {
            final MessageProperty mp = m_properties.get(i);
            // Properties with a null name are skipped, as sort tolerates null names.
            if (mp.getName() != null && mp.getName().equals(name)) {
                return mp;
            }
        }
        return null;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public int getRowCount() {
        return m_properties.size();
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        // Swing only asks for rows below getRowCount, so this get stays in range.
        final MessageProperty property = m_properties.get(row);
        if (property != null) {
            if (col == NAME_INDEX) {
                return property.getName();
            } else if (col == TYPE_INDEX) {
                return Integer.valueOf(property.getType());
            } else if (col == VALUE_INDEX) {
                return property.getValue();
            } else if (col == ENABLE_INDEX) {
                return property.isEnabled();
            }
        }
        return null;
    }

    @Override
    public void setValueAt(final Object value, final int row, final int col) {
        final MessageProperty property = m_properties.get(row);
        // Values for any other column are ignored, in line with isCellEditable. No table event is
        // fired here.
        if (property != null && col == ENABLE_INDEX) {
            property.setEnabled(((Boolean) value).booleanValue());
        }
    }

    @Override
    public boolean isCellEditable(final int row, final int col) {
        if (col == ENABLE_INDEX) {
            return true;
        }
        return false;
    }

    public void setProperties(final MessageProperty[] properties) {
        // Replaces the contents in array order without sorting. Rows keep that order until the
        // next add, edit or remove.
        m_properties.clear();
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                m_properties.add(properties[i]);
            }
        }
        fireTableDataChanged();
    }
}
