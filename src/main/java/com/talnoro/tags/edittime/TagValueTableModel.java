/*
 * Table model over a sorted list of tag names: column 0 shows the name, and column 1 reads and
 * writes the tag's value in the given store. The constructor adds a placeholder to the store for
 * each requested name it lacks, so every row has a tag behind it. Value cells are editable only
 * for tags whose type is in the editable set.
 */
package com.talnoro.tags.edittime;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

/**
 * Responsible for collecting non-system tag values.
 * This is used with the EditTimeStoreProvider allowing static
 * values to be provided for non-system tags.
 */
public final class TagValueTableModel extends AbstractTableModel {

    private final TagDataStore m_store;
    private final List<String> m_tagNames;
    private final Set<TagType> m_editableTypes;

    public TagValueTableModel(TagDataStore store, Set<TagType> editableTypes, Collection<? extends String> tags) {
        this.m_store = store;
        this.m_editableTypes = editableTypes;
        // The TreeSet sorts and removes duplicates, so tags {"b", "a", "b"} give rows "a", "b".
        this.m_tagNames = new ArrayList<String>(new TreeSet(tags));
        
        for (String tagName : m_tagNames) {
			if(!m_store.contains(tagName)) {
				// Placeholders carry the missing-reference description, which
				// EditTimeStoreProvider uses to keep them when syncing.
				m_store.newValue(tagName, EditTimeValueConstants.MISSING_TAG_REF_IDENTIFIER, null);
			}
		}
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return m_tagNames.get(rowIndex);
        }
        try {
            return m_store.getValue(m_tagNames.get(rowIndex));
        } catch (TagNotFoundException e) {
            return ""; //$NON-NLS-1$
        }
    }

    @Override
    public int getRowCount() {
        return m_tagNames.size();
    }

    @Override
    public int getColumnCount() {
        return EditTimeValueConstants.COL_HEADERS.length;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        try {
            String tagName = m_tagNames.get(rowIndex);
            // Typed text is parsed by X_getValue; if the tag is not found, the store is left
            // unchanged.
            m_store.getTag(tagName).resetValue();
            m_store.setValue( tagName, X_getValue( aValue ) );
        } catch (TagNotFoundException e) {
            // do nothing.
        }
    }

    /**
     * Text wrapped in braces becomes a list: "{ 1, 2 ,3 }" loses its spaces to "{1,2,3}" and
     * splits into ["1", "2", "3"], while "{}" gives a one-element list holding an empty string.
     * Other text is returned trimmed.
     */
    private Object X_getValue(Object value) {
        String strValue = value.toString().trim();
        if (strValue.startsWith("{") && strValue.endsWith("}")) {
            // array type.
            strValue = strValue.replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
            return Arrays.asList(strValue.substring(1, strValue.length() - 1).split(","));
        }
        return strValue;
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

   @Override
    public String getColumnName(int column) {
        return EditTimeValueConstants.COL_HEADERS[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) return false;
        Tag tag = m_store.getTag(m_tagNames.get(rowIndex));
        return m_editableTypes.contains(tag.getType());
    }
}
