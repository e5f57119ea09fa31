/*
 * Supplies the currency category. Each call creates a new CurrencyCategory or
 * CurrencyCategoryEditor, and getType reports CURRENCY. The editor ignores the history source,
 * base directory and tag store.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

class CurrencyCategoryFactory implements CategoryFactory {
	
	@Override
	public Category createCategory() {
		return new CurrencyCategory();
	}
	
	@Override
	public CategoryEditor createEditor(MRUHistorySource mruHistorySource, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore tagDataStore) {
		return new CurrencyCategoryEditor();
	}
	
	@Override
	public CategoryType getType() {
		return CategoryType.CURRENCY;
	}
}
