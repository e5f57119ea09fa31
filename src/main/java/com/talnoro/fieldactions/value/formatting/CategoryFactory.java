/*
 * Links one CategoryType to the way its Category and its CategoryEditor are built. The registry
 * keys each factory by getType, so every factory must report a distinct type.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * A category factory is can create and edit a particular category.
 * 
 */
interface CategoryFactory {

  CategoryType getType();
  
  Category createCategory();

  CategoryEditor createEditor( MRUHistorySource localesSource, TaggedFilePathUtils.BaseDirectory dispatchDir, TagDataStore dataStore );

}
