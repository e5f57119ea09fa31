/*
 * Puts the shared TableSorter in front of a tag data store table model so the view can sort
 * columns. All tag and filter calls go straight to the wrapped model.
 */
package com.talnoro.tags.gui;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagType;
import com.talnoro.utils.genericGUI.table.TableSorter;

import java.util.Set;

class SortableTagDataStoreTableModel extends TableSorter implements TagDataStoreTableModel {
    private final TagDataStoreTableModel delegate;

    SortableTagDataStoreTableModel(TagDataStoreTableModel delegate) {
        // The sorter wraps the delegate for the cell and column data the view shows.
        super(delegate);

        this.delegate = delegate;
    }

    @Override
    public TagDataStore getDataModel() {
        return delegate.getDataModel();
    }

    @Override
    public int getRow(String tagName) {
        // Row indices here belong to the delegate. No sort mapping is applied on the way in or
        // out.
        return delegate.getRow(tagName);
    }

    @Override
    public Tag getTag(int rowIndex) {
        return delegate.getTag(rowIndex);
    }

    @Override
    public void setIncludedFilters(Set<TagType> includedTypes) {
        delegate.setIncludedFilters(includedTypes);
    }

    @Override
    public void removeIncludedFilter(TagType type) {
        delegate.removeIncludedFilter(type);
    }

    @Override
    public void addIncludedFilter(TagType type) {
        delegate.addIncludedFilter(type);
    }

    @Override
    public Set<TagType> getIncludedTypes() {
        return delegate.getIncludedTypes();
    }

    @Override
    public void dispose() {
        // Forwards so that the wrapped model detaches from its store.
        delegate.dispose();
    }
}
