/*
 * Factory for the date/time category: it creates an empty DateTimeCategory, reports the DATE_TIME
 * type, and builds a DateTimeCategoryEditor from only the history source and tag store.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

class DateTimeCategoryFactory implements CategoryFactory {

	public Category createCategory() {
		return new DateTimeCategory();
	}
	
	public CategoryEditor createEditor(MRUHistorySource source, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore store) {
		return new DateTimeCategoryEditor(source, store);
	}

	public CategoryType getType() {
		return CategoryType.DATE_TIME;
	}
}
