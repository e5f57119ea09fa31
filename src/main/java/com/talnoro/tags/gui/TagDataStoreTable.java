/*
 * JTable for tags that accepts only a TagDataStoreTableModel. It installs name and default-value
 * renderers, enables dragging with a tag transfer handler, and returns the tags behind the
 * selected rows.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStoreTableTransferHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class TagDataStoreTable extends JTable {

    public TagDataStoreTable(TagDataStoreTableModel model) {
        super(model);
        // The name renderer gets no unknown-tag icon, so unknown tags are drawn without an icon.
        getColumnModel().getColumn(0).setCellRenderer(new TagNameTableCellRenderer(model.getDataModel(), null));
        // Column index 2 gets the default-value renderer. With the column order NAME, DESCRIPTION,
        // DEFAULT_VALUE, that is the default value column.
        if (getColumnModel().getColumnCount() > 2) {
            getColumnModel().getColumn(2).setCellRenderer(new DefaultValueTableCellRenderer());
        }
        setDragEnabled(true);
        setTransferHandler(new TagDataStoreTableTransferHandler());
        // A single-column table drops its header and its grid lines.
        if(model.getColumnCount() == 1) {
            setTableHeader(null);
            setShowGrid(false);
        }
        else {
            setShowGrid(true);
        }
    }
    
    /**
     * Gets the tags that are currently selected in this table.
     * 
     * @return The currently selected tags.
     */
    public List<Tag> getSelectedTags() {
        // An empty selection returns an immutable empty list. Otherwise a new list is built in
        // ascending row order.
        if (!getSelectionModel().isSelectionEmpty()) {
            List<Tag> ret = new ArrayList<>();
            for (int row : getSelectedRows()) {
                ret.add(getModel().getTag(row));
            }
            return ret;
        }
        else {
            return Collections.emptyList();
        }
    }

    @Override
    public void setModel( TableModel dataModel ) {
        // JTable's constructor also passes the model through this method, so any other model type
        // is rejected at construction too.
        if (! (dataModel instanceof TagDataStoreTableModel)) {
            throw new IllegalArgumentException(GHMessages.TagDataStoreTable_aTagDataStoreTableMustUse);
        }
        super.setModel(dataModel);
    }

    @Override
    public TagDataStoreTableModel getModel() {
        // The cast holds because setModel accepts only this type.
        return (TagDataStoreTableModel)super.getModel();
    }
}
