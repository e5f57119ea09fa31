/*
 * Swing table model that lists the tags of a store, one row per tag name. Rows are the
 * non-deprecated names whose types are in the included set, sorted with a locale-sensitive
 * comparator. The model listens to the store and rebuilds and refires the whole table on every
 * store change or filter change. Cell values come from the configured TdsTableColumn objects.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagType;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

class DefaultTagDataStoreTableModel extends AbstractTableModel implements TagDataStoreTableModel, TagDataStoreListener {

    private final TagDataStore model;
    private final List<TdsTableColumn> includedColumns;

    /**
     * Row order: index i is row i. Rebuilt from scratch on every change, so row indices are not
     * stable across changes.
     */
    private final List<String> orderedTagNames = new ArrayList<>();
    /**
     * Starts empty. What an empty set selects is decided by TagDataStores.getNonDeprecatedNames.
     */
    private final Set<TagType> includedTypes = new HashSet<>();

    /**
     * Registers itself as a store listener, so dispose must be called to detach it. At least one
     * column is required.
     */
    DefaultTagDataStoreTableModel(TagDataStore model, TdsTableColumn ... includedColumns) {
        this.model = model;
        this.includedColumns = Arrays.asList(includedColumns);

        if (includedColumns.length == 0) {
            throw new IllegalArgumentException(GHMessages.DefaultTagDataStoreTableModel_cannotHaveATagData);
        }

        this.model.addTagDataStoreListener(this);
        buildOrderedTagNames();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public String getColumnName(int column) {
        return includedColumns.get(column).toString();
    }

    @Override
    public int getColumnCount() {
        return includedColumns.size();
    }

    @Override
    public int getRowCount() {
        return orderedTagNames.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The column object turns the tag into the displayed value. getColumnClass declares every
        // column as String.
        return includedColumns.get(columnIndex).getValue(getTag(rowIndex));
    }

    @Override
    public TagDataStore getDataModel() {
        return model;
    }

    @Override
    public int getRow(String tagName) {
        // Linear search. Returns -1 for a name that is filtered out, deprecated or absent.
        return orderedTagNames.indexOf(tagName);
    }

    @Override
    public Tag getTag(int rowIndex) {
        // Looks the tag up in the store by name at call time, so it reflects the store's current
        // state.
        return model.getTag(orderedTagNames.get(rowIndex));
    }

    @Override
    public void setIncludedFilters(Set<TagType> included) {
        // A null set is ignored and the current filters stay. Otherwise the set replaces all
        // included types.
        if (included != null) {
            includedTypes.clear();
            includedTypes.addAll(included);

            buildOrderedTagNames();
            fireTableDataChanged();
        }
    }

    @Override
    public void removeIncludedFilter(TagType type) {
        if (type != null) {
            includedTypes.remove(type);

            buildOrderedTagNames();
            fireTableDataChanged();
        }
    }

    @Override
    public void addIncludedFilter(TagType type) {
        if (type != null) {
            includedTypes.add(type);

            buildOrderedTagNames();
            fireTableDataChanged();
        }
    }

    @Override
    public Set<TagType> getIncludedTypes() {
        // Returns a copy, so callers cannot change the filter without going through the add or
        // remove methods.
        return new HashSet<>(includedTypes);
    }

    @Override
    public void dispose() {
        model.removeTagDataStoreListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tagDataChanged(TagDataStoreEvent event) {
        // Any store event rebuilds every row, whatever the event holds.
        buildOrderedTagNames();
        fireTableDataChanged();
    }

    /**
     * Clears the list and refills it. Callers must then fire a table change so that views drop
     * stale rows.
     */
    private void buildOrderedTagNames() {
        orderedTagNames.clear();

        orderedTagNames.addAll(TagDataStores.getNonDeprecatedNames(model, includedTypes));

        Collections.sort(orderedTagNames, LocaleSensitiveStringComparator.get());
    }

}
