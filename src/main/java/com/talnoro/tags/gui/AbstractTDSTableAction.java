/*
 * Base class for table actions on the tag data store table that also need the store itself.
 * Subclasses use getStore to change tags and getTable to read rows and selection.
 */
package com.talnoro.tags.gui;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.table.AbstractTableAction;
import com.talnoro.utils.genericGUI.table.ActionAppearance;
import com.talnoro.utils.genericGUI.table.SelectionStrategy;

public abstract class AbstractTDSTableAction extends AbstractTableAction {

    private final TagDataStore m_store;

    public AbstractTDSTableAction(ActionAppearance appearance, TagDataStoreTable parent, TagDataStore store, SelectionStrategy stragegy) {
        super(appearance, parent, stragegy);
        m_store = store;
    }

    protected TagDataStore getStore() {
        return m_store;
    }

    /**
     * The constructor only accepts a TagDataStoreTable as parent, and this cast relies on that.
     */
    @Override
    protected TagDataStoreTable getTable() {
        return (TagDataStoreTable) super.getTable();
    }

}
