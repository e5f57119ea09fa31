/*
 * Table model contract for tag tables. On top of TableModel, it maps between tag names, rows and
 * tags, keeps the set of tag types shown, and exposes the backing store.
 */
package com.talnoro.tags.gui;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagType;

import java.util.Set;

import javax.swing.table.TableModel;

public interface TagDataStoreTableModel extends TableModel {

    public abstract TagDataStore getDataModel();

    /**
     * TagDataStorePanel treats a result of -1 as meaning no row exists for that name.
     */
    public abstract int getRow(String tagName);

    public abstract Tag getTag(int row);

    public abstract void setIncludedFilters( Set<TagType> filters );

    public abstract void removeIncludedFilter( TagType type );

    public abstract void addIncludedFilter( TagType tagType );

    /**
     * The panel saves this set to its configuration store when it is disposed.
     */
    public abstract Set<TagType> getIncludedTypes();

    /**
     * This method must be called when the model is no longer needed.
     */
    public abstract void dispose();

}
