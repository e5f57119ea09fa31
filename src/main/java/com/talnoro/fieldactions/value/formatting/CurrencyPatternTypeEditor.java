/*
 * A DecimalPatternTypeEditor built with its boolean constructor argument set to true.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.tags.TagDataStore;

class CurrencyPatternTypeEditor extends DecimalPatternTypeEditor {
	
	public CurrencyPatternTypeEditor(TagDataStore tagDataStore) {
		super(tagDataStore, true);
	}
}
