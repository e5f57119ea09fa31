/*
 * Creates number categories and their editors for CategoryType.NUMBER; the editor ignores the
 * history source, base directory and tag store it is given.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

class NumberCategoryFactory implements CategoryFactory {

    @Override
    public Category createCategory() {
        return new NumberCategory();
    }

    @Override
    public CategoryEditor createEditor(MRUHistorySource source, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore store) {
        return new NumberCategoryEditor();
    }

    @Override
    public CategoryType getType() {
        return CategoryType.NUMBER;
    }
}
