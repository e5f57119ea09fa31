/*
 * Creates a StringPatternTypeEditor bound to the given tag data store; it is registered under
 * PatternType.STRING and ignores the category type and the history source.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * Create a {@link PatternType#STRING} editor.
 * 
 */
class StringPatternTypeFactory implements PatternTypeFactory {

	@Override
	public PatternTypePropertiesEditor createEditor(final CategoryType catType, final TagDataStore tagDataStore, final MRUHistorySource source) {
		return new StringPatternTypeEditor(tagDataStore);
	}

	@Override
	public PatternType getType() {
		return PatternType.STRING;
	}

}
