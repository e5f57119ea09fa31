/*
 * Supplies the item chosen through the browse entry of an MRUBrowseComboBox, usually by showing a
 * dialog.
 */
package com.talnoro.utils.genericGUI.comboboxes;

import java.awt.Component;

public interface ComboBrowser {

    /**
     * Lets the user browse for an item.
     *
     * @param currentSelection the item selected in the combo box when browsing starts
     * @param parent the combo box, to parent any dialog on
     * @return the item to select, or null to leave the selection as it is
     */
    Object getBrowserItem(Object currentSelection, Component parent);
}
