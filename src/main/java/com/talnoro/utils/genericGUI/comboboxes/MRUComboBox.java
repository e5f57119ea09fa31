/*
 * Combo box over an MRUComboBoxModel, so what the user picks or types is remembered.
 */
package com.talnoro.utils.genericGUI.comboboxes;

import javax.swing.JComboBox;

public class MRUComboBox extends JComboBox<Object> {

    public MRUComboBox(MRUComboBoxModel model) {
        super(model);
    }

    @Override
    public MRUComboBoxModel getModel() {
        return (MRUComboBoxModel) super.getModel();
    }
}
