/*
 * Connects the string category to the category factory mechanism: it reports CategoryType.STRING
 * and creates a stateless StringCategory and a StringCategoryEditor. The history source, base
 * directory and tag store passed to createEditor are not used, because the editor's constructor
 * takes no arguments.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * Creates String type category.
 *
 */
class StringCategoryFactory implements CategoryFactory {

    public StringCategoryFactory() {
    }

    /* (non-Javadoc)
     * @see com.talnoro.fieldactions.formatting.CategoryFactory#createCategory()
     */
    @Override
    public Category createCategory() {
        // A new instance on each call; since the class holds no state, any two instances behave
        // the same.
        return new StringCategory();
    }

    /* (non-Javadoc)
     * @see com.talnoro.fieldactions.formatting.CategoryFactory#createEditor(com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource, com.talnoro.a3.a3utils.files.TaggedFilePathUtils.BaseDirectory, com.talnoro.tags.TagDataStore)
     */
    @Override
    public CategoryEditor createEditor(final MRUHistorySource source, final TaggedFilePathUtils.BaseDirectory baseDirectory, final TagDataStore store) {
        return new StringCategoryEditor();
    }

    /* (non-Javadoc)
     * @see com.talnoro.fieldactions.formatting.CategoryFactory#getType()
     */
    @Override
    public CategoryType getType() {
        return CategoryType.STRING;
    }

}
