/*
 * Editor for the string category, which has no settings: it supplies no component, ignores
 * setValue and always returns a new StringCategory.
 */
package com.talnoro.fieldactions.formatting;

import javax.swing.JComponent;

/**
 * String category editor panel.
 *
 */
class StringCategoryEditor extends AbstractCategoryEditor {

    public StringCategoryEditor() {
    }

    @Override
    public JComponent getEditorComponent() {
        return null;
    }

    @Override
    public Category getValue() {
        return new StringCategory();
    }

    @Override
    public void setValue(final Category value)
    {
    }

}
