/*
 * Creates string categories and their editors for CategoryType.STRING. The history source, base
 * directory and tag store passed to createEditor are not used, because the string category editor
 * is built with no arguments.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * Factory for creating categories to handle a {@link CategoryType#STRING}
 */
class StringCategoryFactory implements CategoryFactory {

    @Override
    public Category createCategory() {
        return new StringCategory();
    }

    @Override
    public CategoryEditor createEditor( final MRUHistorySource hs, final TaggedFilePathUtils.BaseDirectory baseDir, final TagDataStore tagDataStore ) {
        return new StringCategoryEditor();
    }

    @Override
    public CategoryType getType() {
        return CategoryType.STRING;
    }
}
