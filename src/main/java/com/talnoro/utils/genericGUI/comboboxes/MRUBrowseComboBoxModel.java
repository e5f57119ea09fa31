/*
 * MRU combo box model that ends with a fixed browse entry (for example "Show All..."). The entry
 * always stays last: added items go before it, and it is neither selected nor remembered.
 */
package com.talnoro.utils.genericGUI.comboboxes;

public class MRUBrowseComboBoxModel extends MRUComboBoxModel {

    private final Object m_browseItem;

    /**
     * @param id the key of the history in the source
     * @param source the history source, or null
     * @param max the most items kept in the history
     * @param browseItem the text of the browse entry, or null for none
     */
    public MRUBrowseComboBoxModel(String id, MRUHistorySource source, int max, String browseItem) {
        super(id, source, max);
        m_browseItem = browseItem;
        if (browseItem != null) {
            insertElementAt(browseItem, getSize());
        }
    }

    /** Whether the item is the browse entry. */
    public boolean isBrowseItem(Object item) {
        return m_browseItem != null && m_browseItem.equals(item);
    }

    @Override
    protected int getHistoryEnd() {
        return m_browseItem == null ? getSize() : getSize() - 1;
    }

    @Override
    protected boolean isHistoryItem(Object item) {
        return !isBrowseItem(item);
    }
}
