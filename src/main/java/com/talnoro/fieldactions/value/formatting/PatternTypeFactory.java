/*
 * Supplies, for one pattern type, a properties editor built from the category type, tag store and
 * history.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

interface PatternTypeFactory {

    PatternType getType();

    PatternTypePropertiesEditor createEditor(CategoryType itemType, TagDataStore store, MRUHistorySource mruHistory);

}
