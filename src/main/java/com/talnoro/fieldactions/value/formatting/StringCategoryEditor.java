/*
 * Editor for the string category that has no widgets: getEditorComponent returns null, setValue
 * ignores its argument, and getValue always returns a new StringCategory.
 */
package com.talnoro.fieldactions.value.formatting;

import javax.swing.JComponent;

/**
 * Editor for a {@link StringCategory}
 */
class StringCategoryEditor extends AbstractCategoryEditor {

    @Override
    public JComponent getEditorComponent() {
        return null;
    }

    public StringCategoryEditor() {
        // nothing to do
    }

    @Override
    public Category getValue() {
        return new StringCategory();
    }

    @Override
    public void setValue( final Category value ) {
        // Nothing to do
    }
}
