/*
 * Ties a CategoryType to the creation of fresh categories and of their editors. Each editor is
 * built with a completion history source, a base directory and a tag store.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

interface CategoryFactory {
    CategoryType getType();

    Category createCategory();
    CategoryEditor createEditor( MRUHistorySource completionSource, TaggedFilePathUtils.BaseDirectory baseDir, TagDataStore tags );
}
