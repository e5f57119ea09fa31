/*
 * MRU combo box whose browse entry, when picked, asks a ComboBrowser for the item to select
 * instead. The chosen item is added to the list if it is not there yet; a null choice keeps the
 * current selection.
 */
package com.talnoro.utils.genericGUI.comboboxes;

public class MRUBrowseComboBox extends MRUComboBox {

    private final ComboBrowser m_browser;

    public MRUBrowseComboBox(MRUBrowseComboBoxModel model, ComboBrowser browser) {
        super(model);
        m_browser = browser;
    }

    @Override
    public void setSelectedItem(Object item) {
        if (getModel() instanceof MRUBrowseComboBoxModel && ((MRUBrowseComboBoxModel) getModel()).isBrowseItem(item)) {
            setPopupVisible(false);
            Object chosen = m_browser.getBrowserItem(getSelectedItem(), this);
            if (chosen == null) {
                return;
            }
            if (!getModel().contains(chosen)) {
                getModel().insertElementAt(chosen, 0);
            }
            item = chosen;
        }
        super.setSelectedItem(item);
    }
}
