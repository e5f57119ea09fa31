/*
 * Connects the number category to the category factory mechanism: it reports CategoryType.NUMBER,
 * creates a NumberCategory with its default settings and creates a NumberCategoryEditor. The
 * history source, base directory and tag store passed to createEditor are not used, because the
 * editor's constructor takes no arguments.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * Creates Number type category.
 *
 */
class NumberCategoryFactory implements CategoryFactory {

    public NumberCategoryFactory() {
    }

    /* (non-Javadoc)
     * @see com.talnoro.fieldactions.formatting.CategoryFactory#createCategory()
     */
    @Override
    public Category createCategory() {
        // Each call returns a new category with 2 fraction digits and grouping turned off.
        return new NumberCategory();
    }

    /* (non-Javadoc)
     * @see com.talnoro.fieldactions.formatting.CategoryFactory#createEditor(com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource, com.talnoro.a3.a3utils.files.TaggedFilePathUtils.BaseDirectory, com.talnoro.tags.TagDataStore)
     */
    @Override
    public CategoryEditor createEditor(final MRUHistorySource source, final TaggedFilePathUtils.BaseDirectory baseDirectory, final TagDataStore store) {
        return new NumberCategoryEditor();
    }

    /* (non-Javadoc)
     * @see com.talnoro.fieldactions.formatting.CategoryFactory#getType()
     */
    @Override
    public CategoryType getType() {
        return CategoryType.NUMBER;
    }

}
