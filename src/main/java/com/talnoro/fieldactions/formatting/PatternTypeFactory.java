/*
 * Contract for a factory that reports which pattern type it serves and builds a properties editor
 * for it from a category type, a tag data store and a history source.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * Create {@link PatternTypePropertiesEditor} instances depending on the category type and pattern type.
 * 
 */
interface PatternTypeFactory {
	PatternType getType();
	PatternTypePropertiesEditor createEditor(final CategoryType categoryType, final TagDataStore tagDataStore, MRUHistorySource source);
}
